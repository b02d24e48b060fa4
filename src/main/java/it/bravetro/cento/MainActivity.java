/*
 * Runs one round of a 10×10 path puzzle. Cells numbered 1 to 100 are tapped in turn, and each next
 * cell must be listed in MOSSE for the current one. The round ends when the board fills, when the
 * tapped cell has no free move, when the hearts run out or when the timer expires. onCreate builds
 * the grid, the star/timer/heart row and the ads, then fakes a tap on a random cell to start.
 * Every tap goes through the Accendi listener, which checks it and calls tap to move forward or
 * undo, keeping count, previous, PATH and the static USATI list in step. At the end the listener
 * scores the round, stores the best count and hides the board; when online, it sends the score on
 * a worker thread before showing any popup the server returns.
 */
package it.bravetro.cento;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	/**
	 * Countdown lengths in milliseconds for play modes 1, 2 and 3: 300000 is 5:00, 150000 is 2:30
	 * and 90000 is 1:30. Mode 0 gets 0 and no timer. resID is scratch space for resource lookups
	 * in tap.
	 */
	public int resID,timeL1=300000,timeL2=150000,timeL3=90000;
	public Boolean debug;
	/**
	 * count is the number of cells laid so far, and previous is the id of the current cell (0
	 * before the first tap). usati counts neighbours of the tapped cell that are already used.
	 * hearts and stars both start at 4 minus mode, and usedHearts and usedStars count how many are
	 * spent.
	 */
	public int height, width, count = 0, previous = 0, mode, hearts, totalscore, bestscore, usati,usedHearts = 0,usedStars =0,screensize,stars;
	public int bottomButtonsHeight, bottomButtonsWidth, yeahwidth, iconheight, logoHeight;
	String immagini, testi;
	public String popup,email,username;
	public int userid;
	/**
	 * Move table: entry k-1 lists, as id strings, the cells that may follow cell k. Ids run
	 * column+1+row*10, so cell 1 allows 4, 23 and 31: three steps right, two steps diagonally or
	 * three steps down. Cell 4 allows 7, 26, 34, 1 and 22, the same steps in each direction that
	 * stays on the board.
	 */
	String[][] MOSSE = { { "4", "23", "31" }, { "5", "24", "32" },
			{ "6", "25", "33", "21" }, { "7", "26", "34", "1", "22" },
			{ "8", "27", "35", "2", "23" }, { "9", "28", "36", "3", "24" },
			{ "10", "29", "37", "4", "25" }, { "30", "38", "5", "26" },
			{ "39", "6", "27" }, { "40", "7", "28" },
			{ "14", "33", "41" }, { "15", "34", "42" },
			{ "16", "35", "43", "31" }, { "17", "36", "44", "11", "32" },
			{ "18", "37", "45", "12", "33" },
			{ "19", "38", "46", "13", "34" },
			{ "20", "39", "47", "14", "35" }, { "40", "48", "15", "36" },
			{ "49", "16", "37" }, { "50", "17", "38" },
			{ "24", "43", "51", "3" }, { "25", "44", "52", "4" },
			{ "26", "45", "53", "5", "1", "41" },
			{ "27", "46", "54", "21", "42", "6", "2" },
			{ "28", "47", "55", "22", "43", "7", "3" },
			{ "29", "48", "56", "23", "44", "8", "4" },
			{ "30", "49", "57", "24", "45", "9", "5" },
			{ "50", "58", "25", "46", "10", "6" }, { "59", "26", "47", "7" },
			{ "60", "27", "48", "8" }, { "34", "53", "61", "13", "1" },
			{ "35", "54", "62", "14", "2" },
			{ "36", "55", "63", "15", "11", "3", "51" },
			{ "37", "56", "64", "31", "52", "16", "12", "4" },
			{ "38", "57", "65", "32", "53", "17", "13", "5" },
			{ "39", "58", "66", "33", "54", "18", "14", "6" },
			{ "40", "59", "67", "34", "55", "19", "15", "7" },
			{ "60", "68", "35", "56", "20", "16", "8" },
			{ "69", "36", "57", "17", "9" }, { "70", "37", "58", "18", "10" },
			{ "44", "63", "71", "23", "11" }, { "45", "64", "72", "24", "12" },
			{ "46", "65", "73", "25", "21", "13", "61" },
			{ "47", "66", "74", "41", "62", "26", "22", "14" },
			{ "48", "67", "75", "42", "63", "27", "23", "15" },
			{ "49", "68", "76", "43", "64", "28", "24", "16" },
			{ "50", "69", "77", "44", "65", "29", "25", "17" },
			{ "70", "78", "45", "66", "30", "26", "18" },
			{ "79", "46", "67", "27", "19" }, { "80", "47", "68", "28", "20" },
			{ "54", "73", "81", "33", "21" }, { "55", "74", "82", "34", "22" },
			{ "56", "75", "83", "35", "31", "23", "71" },
			{ "57", "76", "84", "51", "72", "36", "32", "24" },
			{ "58", "77", "85", "52", "73", "37", "33", "25" },
			{ "59", "78", "86", "53", "74", "38", "34", "26" },
			{ "60", "79", "87", "54", "75", "39", "35", "27" },
			{ "80", "88", "55", "76", "40", "36", "28" },
			{ "89", "56", "77", "37", "29" }, { "90", "57", "78", "38", "30" },
			{ "64", "83", "91", "43", "31" }, { "65", "84", "92", "44", "32" },
			{ "66", "85", "93", "45", "41", "33", "81" },
			{ "67", "86", "94", "61", "82", "46", "42", "34" },
			{ "68", "87", "95", "62", "83", "47", "43", "35" },
			{ "69", "88", "96", "63", "84", "48", "44", "36" },
			{ "70", "89", "97", "64", "85", "49", "45", "37" },
			{ "90", "98", "65", "86", "50", "46", "38" },
			{ "99", "66", "87", "47", "39" }, { "100", "67", "88", "48", "40" },
			{ "74", "93", "53", "41" }, { "75", "94", "54", "42" },
			{ "76", "95", "55", "51", "43", "91" },
			{ "77", "96", "71", "92", "56", "52", "44" },
			{ "78", "97", "72", "93", "57", "53", "45" },
			{ "79", "98", "73", "94", "58", "54", "46" },
			{ "80", "99", "74", "95", "59", "55", "47" },
			{ "100", "75", "96", "60", "56", "48" }, { "76", "97", "57", "49" },
			{ "77", "98", "58", "50" }, { "84", "63", "51" },
			{ "85", "64", "52" }, { "86", "65", "53", "61" },
			{ "87", "81", "66", "62", "54" },
			{ "88", "82", "67", "63", "55" },
			{ "89", "83", "68", "64", "56" },
			{ "90", "84", "69", "65", "57" }, { "85", "70", "66", "58" },
			{ "86", "67", "59" }, { "87", "68", "60" }, { "94", "73", "61" },
			{ "95", "74", "62" }, { "96", "75", "63", "71" },
			{ "97", "91", "76", "72", "64" },
			{ "98", "92", "77", "73", "65" },
			{ "99", "93", "78", "74", "66" },
			{ "100", "94", "79", "75", "67" }, { "95", "80", "76", "68" },
			{ "96", "77", "69" }, { "97", "78", "70" } };
	/**
	 * PATH[k] holds the cell that was current just before the (k+1)th cell was laid, so
	 * PATH[count-1] is the cell one step back, the only cell a tap can undo to. Forward writes
	 * happen only while count is below 99, which keeps them inside the 99 slots.
	 */
	public static int[] PATH;
	/**
	 * Ids, as strings, of the cells now on the path. Because the list is static it outlives the
	 * activity, which is why onCreate clears it.
	 */
	public static List<String> USATI = new ArrayList<String>();	
	/**
	 * hints turns on move highlighting for modes below 3. spegni marks the tapped cell as a legal
	 * move from previous, and back marks the current tap as an undo. stopBack blocks further undos
	 * once all stars are spent, cento marks a completed board, and timerCount makes sure the
	 * countdown view is added only once while the bonus row is built.
	 */
	public boolean hints, back,achon=false,spegni=false,speed = false,gameOver = false,cento = false , stopBack=false,timerCount;
	/**
	 * Score endpoint, built in onCreate from a host chosen by the offline resource flag.
	 */
	private static String url_save_score = "";
	public Boolean offline;
	private CountDownTimer countDownTimer;
	private long startTime;
	/**
	 * Tick length in milliseconds for the countdown, so the label updates once per second.
	 */
	private final long interval = 1000;
	public long millisUntilFinished;
	ImageView icon,logo,immaginegenerica,yeahimage,bonus;
	RelativeLayout bottombar;
	LinearLayout yeahzone,rownew;
	Button bottonegenerico, btnTag, btnTag1, btnTag2, btnTag3;
	TextView testogenerico,yeahtexttitle,yeahtexttext,countDown,valueTV;
	private InterstitialAd interstitial;
	JSONParser jsonParser = new JSONParser();
	public ProgressDialog pDialog;
	public SharedPreferences prefs;
	public AdView adView;
	public ScaleAnimation scaleAnimationIn,scaleAnimationOut;
	public Animation animation;
	LinearLayout layout;
	Typeface myTypefaceBold,myTypefaceRegular,myTypefaceRegularBold;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// popup starts empty, so the end screen shows no reward unless the server response sets
		// it.
		popup = "";

		// Both flags come from string resources parsed with Boolean.valueOf, so any text other
		// than "true" (ignoring case) gives false.
		offline = Boolean.valueOf(getResources().getString(R.string.offline));
		debug = Boolean.valueOf(getResources().getString(R.string.debug));
		url_save_score = "http://"+ (offline?"192.168.57.1:81":"www.game-server.example")+"/100/app/42/save_score.php";
		myTypefaceBold = Typeface.createFromAsset(getAssets(),"Chunkfive.otf");
		myTypefaceRegular = Typeface.createFromAsset(getAssets(),"Asap-Regular.otf");
		myTypefaceRegularBold = Typeface.createFromAsset(getAssets(),"Asap-Bold.otf");
		setContentView(R.layout.activity_main);

		// Replaces this thread's StrictMode policy with one that permits all operations, on
		// versions above Gingerbread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// The banner starts loading here; the end-of-round sequence sets it visible.
		adView = (AdView) findViewById(R.id.adView);
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		interstitial.loadAd(adRequest);
		// The interstitial is shown as soon as it finishes loading, through displayInterstitial.
		interstitial.setAdListener(new AdListener() {
			public void onAdLoaded() {
				displayInterstitial();
			}
		});

		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainRelative);

		// Best score, user id, username, email and play mode persist in the private "preferences"
		// file. Missing keys default to 0 or "".
		prefs = getSharedPreferences("preferences", MODE_PRIVATE);
		bestscore = prefs.getInt("bestScore", 0);
		userid = prefs.getInt("userid", 0);
		mode = prefs.getInt("playMode", 0);
		username = prefs.getString("username", "");
		email = prefs.getString("email", "");
		// Mode 1 gives 3 stars and 3 hearts, and mode 3 gives 1 of each. startTime picks the
		// matching countdown, or 0 for mode 0.
		hearts = 4 - mode;
		stars = 4 - mode;
		startTime = (mode == 1 ? timeL1 : (mode == 2 ? timeL2 : (mode == 3 ? timeL3 : 0)));
		// scaleAnimationIn makes the reward popup grow from its centre with a slight overshoot.
		// scaleAnimationOut shrinks a star or heart when it is spent. Fill-after keeps each end
		// state.
		scaleAnimationIn = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);
		scaleAnimationIn.setFillAfter(true);
		scaleAnimationIn.setFillEnabled(true);
		scaleAnimationIn.setDuration(200);
		scaleAnimationIn.setInterpolator(new OvershootInterpolator(1f));
		scaleAnimationOut = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);
		scaleAnimationOut.setFillAfter(true);
		scaleAnimationOut.setFillEnabled(true);
		scaleAnimationOut.setDuration(500);
		scaleAnimationOut.setInterpolator(new OvershootInterpolator(1f));
		USATI.clear();
		PATH = new int[99];
		// Sizes come from the full display in pixels. For 1080 by 1920, logoHeight is 384 and the
		// bottom buttons are 128 high and 480 wide. iconheight is (1920 - 192 - 1080) / 2 = 324.
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth(); // deprecated
		height = display.getHeight(); // deprecated

		logoHeight = (height/10)*2;

		bottomButtonsHeight = height / 15;
		bottomButtonsWidth = width / 3 + width / 3 / 3;
		yeahwidth = width / 5;		
		iconheight = (height-(height/10) - width)/2;
		icon = (ImageView) findViewById(R.id.icon);
		// The icon takes the space left above the square grid; at 50 pixels or less it is hidden
		// instead of squeezed.
		if(iconheight > 50){
			icon.getLayoutParams().height = iconheight;
		} else {
			icon.setVisibility(View.INVISIBLE);
		}
		
		RelativeLayout picwithachievement = (RelativeLayout) findViewById(R.id.picwithachievement);
		ImageView profilepic = (ImageView) findViewById(R.id.profilepic);
		ImageView tournamentpic = (ImageView) findViewById(R.id.tournamentpic);
		// The profile picture is fetched by a name built from userid and username and cut to a
		// circle at half the logo height. If loading fails, the anonymous drawable is shown.
		Picasso.with(this).load("http://"+(offline?"192.168.56.1:81":"www.game-server.example")+"/100/app/images/"+userid+"_"+username+".png").transform(new CircleTransform()).resize(logoHeight/2, logoHeight/2).error(R.drawable.anonymous).into(profilepic);
		picwithachievement.getLayoutParams().height = logoHeight/2;
		picwithachievement.getLayoutParams().width = logoHeight/2;
		profilepic.getLayoutParams().height = logoHeight/2;
		profilepic.getLayoutParams().width = logoHeight/2;
		tournamentpic.getLayoutParams().height = logoHeight/2;
		tournamentpic.getLayoutParams().width = logoHeight/2;
		profilepic.setOnClickListener(new  View.OnClickListener(){
			@Override
			public void onClick(View v) {
				goToStats(v);
			}
		});
		tournamentpic.setOnClickListener(new  View.OnClickListener(){
			@Override
			public void onClick(View v) {
				goToTournament(v);
			}
		});
		
		// Ten cells per row across the full width, so each cell is a square of width/10 pixels,
		// for example 108 for a width of 1080.
		int btnsize = width / 10;
		
		if (debug)
			Log.d(getString(R.string.app_name),"["+getClass().getSimpleName()+"] "+"Width="+ width+" Height="+height+" Size="+btnsize);
		
		layout = new LinearLayout(this);
		if (debug)
			Log.d(getString(R.string.app_name),"["+getClass().getSimpleName()+"] "+"sono qui qua quo");
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		layout.setId(R.id.layout999);
		if (debug)
			Log.d(getString(R.string.app_name),"["+getClass().getSimpleName()+"] "+"sono qui qua");
		
		// screensize is the Android size class: 1 small, 2 normal, 3 large, 4 xlarge. Text sizes
		// below use max(screensize-2,0)*n+n, giving n sp on small and normal screens, 2n on large
		// and 3n on xlarge.
		screensize=getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (debug)
			Log.d(getString(R.string.app_name),"["+getClass().getSimpleName()+"] "+"SCREENSIZE:"+screensize+" - 2 - 3 - 1");

		// Rows get ids 1000 to 10000 and cells ids 1 to 100 (column+1+row*10). So a cell id is its
		// MOSSE index plus one, and the listener and tap find cells with findViewById on that
		// number. Each cell's listener comes from Accendi.
		for (int i = 0; i < 10; i++) {
			LinearLayout row = new LinearLayout(this);
			row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			row.setId((i + 1) * 1000);
			for (int j = 0; j < 10; j++) {
	            Button btnTag = new Button(this);
	            btnTag.setLayoutParams(new LinearLayout.LayoutParams(btnsize,btnsize));
				btnTag.setId(j + 1 + i * 10);
				btnTag.setHeight(btnsize);
				btnTag.setWidth(btnsize);
				btnTag.setBackgroundResource(R.drawable.background);
				btnTag.setTypeface(myTypefaceBold);
				btnTag.setPadding(0, 0, 0, 0);
				btnTag.setTextColor(Color.BLACK);
				row.addView(btnTag);
				btnTag.setOnClickListener(Accendi(btnTag));
			}
			layout.addView(row);
		}
		
		if (debug)Log.d(getString(R.string.app_name),"["+getClass().getSimpleName()+"] sono qui QUEZ");


		LinearLayout rownew = new LinearLayout(this);
		rownew.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		rownew.setId(R.id.layout256);
		
		// Bonus row for timed modes. Stars fill slots 0 to stars-1 with ids 603 downward, and
		// hearts fill the last slots with ids 694+slot. The first slot left over gets the
		// countdown text, which is (mode*2+2) cells wide, exactly the slots left. For mode 1:
		// stars 603, 602 and 601, the timer over slots 3 to 6, then hearts 701, 702 and 703.
		if (mode > 0) {
			for (int i = 0; i < 10; i++) {			
				ImageView row = new ImageView(this);
				row.setLayoutParams(new LinearLayout.LayoutParams(btnsize,btnsize));
				row.getLayoutParams().height=btnsize;
				row.getLayoutParams().width=btnsize;
				if (i<stars) {
					row.setImageResource(R.drawable.star);
					row.setId(603 - i);
					if (debug)Log.d(getString(R.string.app_name),"["+getClass().getSimpleName()+"] "+"star: "+(603-i));
					rownew.addView(row);
				} else{
					if (i>9 - hearts) {
						row.setImageResource(R.drawable.heart);
						row.setId(694 + i);
						if (debug)Log.d(getString(R.string.app_name),"["+getClass().getSimpleName()+"] "+"heart: "+(694 + i));
						rownew.addView(row);
					} else{
						if (debug)Log.d(getString(R.string.app_name),"["+getClass().getSimpleName()+"] "+"starttime "+startTime);
						if (!timerCount) {
							countDown = new TextView(this);
							countDown.setWidth((mode * 2 + 2) * btnsize);
							countDown.setText(Functions.convertMillisToMinutesSeconds(startTime));
							countDown.setTypeface(myTypefaceBold);
							countDown.setId(R.id.layout255);
							countDown.setGravity(Gravity.CENTER);
							countDown.setTextColor(Color.BLACK);
							countDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Math.max(screensize-2,0)*18)+18);
							countDown.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				            countDown.setVisibility(TextView.VISIBLE);
				            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				            params.gravity = Gravity.CENTER;
							countDown.setLayoutParams(params);
				            rownew.addView(countDown);
				            timerCount = true;
						}
					}
				}
			}
		} else {
			// Mode 0 has no timer, but countDown still exists as a blank spacer one cell high.
			countDown = new TextView(this);
			countDown.setHeight(btnsize);
            rownew.addView(countDown);
		}
		layout.addView(rownew);
		

		logo = (ImageView) findViewById(R.id.logo);
		// setAlpha(int) on an ImageView takes 0 to 255, so 20 leaves the logo faint on
		// pre-Honeycomb devices.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			logo.setAlpha(20);
		}

		if (debug)Log.d(getString(R.string.app_name),"["+getClass().getSimpleName()+"] "+"sono qui QUAZ");

		if (debug)
			Log.d(getString(R.string.app_name),"["+getClass().getSimpleName()+"] "+"sono qui QUOZ");
		mainLayout.addView(layout);
		
		// The cast to RelativeLayout.LayoutParams works only after addView, which gives the layout
		// default params of its parent's type. The added rule then centres the grid in the main
		// layout.
		layout =(LinearLayout) findViewById(R.id.layout999);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_IN_PARENT , RelativeLayout.TRUE);
        layout.setLayoutParams(lp);
		
		if (debug)
			Log.d(getString(R.string.app_name),"["+getClass().getSimpleName()+"] "+"sono qui");

		if (debug)Log.d(getString(R.string.app_name),"["+getClass().getSimpleName()+"] "+mode);

		// previous is 0 on a fresh activity, so the first cell is picked by a simulated click on a
		// random id from 1 to 99. That click starts the timer and lays the first cell.
		if (previous == 0) {
			if (debug)
				Log.d(getString(R.string.app_name),"["+getClass().getSimpleName()+"] "+"accendi qui "+startTime);
			Random r = new Random();
			findViewById(r.nextInt(99) + 1).performClick();
		}

	}

	/**
	 * Shows the interstitial only once loading has finished; called from the ad listener.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	public void newGame(View v) {
		// Restart the activity for a new game
		Intent i = new Intent(getBaseContext(), MainActivity.class);
		// onCreate of the new instance clears USATI and reallocates PATH, both static, so nothing
		// carries over from the last round.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
	}

	/**
	 * Builds the click handler used by every cell. The first click (previous 0) starts the timer
	 * and lays the first cell. Later clicks on a cell listed in MOSSE for previous go to tap. Any
	 * other click flashes red and, in timed modes, costs a heart. Afterwards it checks the end
	 * conditions and either runs the end-of-round sequence or resets usati for the next tap.
	 */
	View.OnClickListener Accendi(final Button button) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (debug)Log.d(getString(R.string.app_name),"["+getClass().getSimpleName()+"] "+"Hai cliccato " + v.getId());
				hints=mode<3;
				if (previous != 0) {
					// spegni is cleared at the start of each tap, so after an invalid click it is
					// still false here.
					for (String lightoff : MOSSE[previous - 1]) {
						if (lightoff.equals(String.valueOf(v.getId()))) {
							spegni = true;
						}
					}
					if (spegni) {
						Log.d("Cento!", USATI.indexOf(String.valueOf(v.getId()))+" - "+count);
						// Old hints around previous are cleared only when the move will go ahead:
						// either the target is unused, or it is the undo target PATH[count-1]
						// (never while count is 2). A legal move onto any other used cell leaves
						// the board unchanged, and tap then returns without moving.
						if (USATI.indexOf(String.valueOf(v.getId())) <0 || (USATI.indexOf(String.valueOf(v.getId())) >= 0 && count >1 && v.getId() ==  PATH[count-1] && count != 2)){
							for (String lightoff : MOSSE[previous - 1]) {
								int resID = getResources().getIdentifier(lightoff,"id", getPackageName());
								btnTag = (Button) findViewById(resID);
								btnTag.setBackgroundResource(R.drawable.background);
							}
						}
						tap(v.getId(), previous);
					} else if (!gameOver){
						if (debug)Log.d(getString(R.string.app_name),"["+getClass().getSimpleName()+"] "+"user hearts: "+usedHearts+" hearts "+hearts);
						btnTag = (Button) findViewById(v.getId());
						btnTag.setBackgroundResource(R.drawable.backgroundwrong);
						// Return the original colour after 0.1 seconds
						Handler handler = new Handler();
						// Restores the normal background 100 ms later.
						handler.postDelayed(new Runnable() {
							public void run() {
								v.setBackgroundResource(R.drawable.background);
							}
						}, 100);

						if (mode > 0) { // a wrong tap costs a heart
							usedHearts++;
							if (debug)Log.d(getString(R.string.app_name),"["+getClass().getSimpleName()+"] "+"user hearts: "+usedHearts+" hearts "+hearts);
							// With 3 hearts, wrong taps one to three each remove a heart icon, and
							// the fourth ends the round.
							if (usedHearts == hearts+1) {
								gameOver = true;
							} else {
								// Hearts go from the left: in mode 1 the first wrong tap picks
								// 694+9-3+1 = 701, then 702 and 703.
								bonus = (ImageView) findViewById(694+9-hearts+usedHearts);
								bonus.setAnimation(scaleAnimationOut);
								bonus.setVisibility(View.INVISIBLE);
								// A fresh pop-out animation is built because the old one is now
								// attached to the icon just hidden.
								scaleAnimationOut = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF,
										0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
								scaleAnimationOut.setFillAfter(true);
								scaleAnimationOut.setFillEnabled(true);
								scaleAnimationOut.setDuration(500);
								scaleAnimationOut.setInterpolator(new OvershootInterpolator(1f));
							}
						}
					}
				} else {
					// The countdown starts only on the first tap of a timed mode, and tap records
					// the start cell with last set to 0.
					if (mode > 0) {
						countDownTimer = new MyCountDownTimer(startTime, interval);
						countDown.setText(Functions.convertMillisToMinutesSeconds(startTime));
						countDownTimer.start();
					}
					tap(v.getId(), previous);
				}
				// The round ends when every move from the tapped cell is already used (usati
				// equals its MOSSE length), when hearts or the timer set gameOver, or when the
				// board is complete.
				if (usati == MOSSE[v.getId() - 1].length || gameOver || cento) {
					if (debug)Log.d(getString(R.string.app_name),"["+getClass().getSimpleName()+"] "+
							(usati == MOSSE[v.getId() - 1].length) + " - " + gameOver);
					if (mode > 0) {
						// In timed modes countDownTimer exists here, because the first click
						// created it.
						countDownTimer.cancel();
						countDown.setVisibility(TextView.INVISIBLE);
					}
					logo = (ImageView) findViewById(R.id.logo);
					logo.setVisibility(View.INVISIBLE);
					rownew = (LinearLayout) findViewById(R.id.layout256);
					rownew.setVisibility(View.INVISIBLE);
					// Hides all ten grid rows by their ids 1000 to 10000.
					for (int i = 0; i < 10; i++) {
						rownew = (LinearLayout) findViewById((i + 1) * 1000);
						rownew.setVisibility(View.INVISIBLE);
					}					
					if (debug)Log.d(getString(R.string.app_name),"["+getClass().getSimpleName()+"] "+"Game Over");
					TextView tv1 = (TextView) findViewById(R.id.newScoreText);
					TextView ns1 = (TextView) findViewById(R.id.newScore);	
					TextView tv2 = (TextView) findViewById(R.id.punteggioText);
					TextView ns2 = (TextView) findViewById(R.id.punteggio);
					tv2.setTypeface(myTypefaceBold);
					tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Math.max(screensize-2,0)*24)+24);
					ns2.setTypeface(myTypefaceBold);
					ns2.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Math.max(screensize-2,0)*48)+48);
					// A full board (count 100) uses the header colour; any other result uses the
					// blue one.
					tv2.setTextColor((count == 100)?getResources().getColor(R.color.colorheader):getResources().getColor(R.color.colorheaderblue));
					ns2.setTextColor((count == 100)?getResources().getColor(R.color.colorheader):getResources().getColor(R.color.colorheaderblue));
					tv2.bringToFront();
					ns2.bringToFront();
					
					String str = (mode > 0) ? countDown.getText().toString() : "00:00"; // senza tempo

					// The parse expects the timer text as min:sec; mode 0 uses "00:00", so
					// timeLeft is 0.
					String min = str.split(":")[0];
					String sec = str.split(":")[1];

					int timeLeft = Integer.parseInt(min)*60+Integer.parseInt(sec);
					// The score is 1000 per cell, 10 per unused star, 35 per unused heart, plus
					// the seconds left. Example, mode 1 with 100 cells, one star and one heart
					// used and 2:00 left: 100000 + 20 + 70 + 120 = 100210. That also sets speed,
					// since timeLeft is over 90 and the score is over 90000.
					totalscore = count*1000+(stars-usedStars)*10+((usedHearts<hearts)?(hearts-usedHearts)*35:0)+timeLeft;	
					if(timeLeft > 90 && totalscore > 90000 )speed = true;
					tv2.setText("TOTAL SCORE");
					ns2.setText(""+totalscore);
					SharedPreferences prefs = getSharedPreferences("preferences", MODE_PRIVATE);
					bestscore = prefs.getInt("bestScore", 0);
					// The stored best is the cell count, not totalscore. It is written when none
					// is stored, when count beats it, or whenever the board was completed.
					if (
							(bestscore == 0) || 
							(bestscore != 0 && bestscore < count) || 
							(cento)
							) {
						if (debug)Log.d(getString(R.string.app_name),"["+getClass().getSimpleName()+"] "+"Setting BestScore "+bestscore+" - Count: "+count);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("bestScore", count);
						editor.commit();
					}
					
					bestscore = prefs.getInt("bestScore", 0);
					if (debug)Log.d(getString(R.string.app_name),"["+getClass().getSimpleName()+"] "+"Game Over "+bestscore);
					layout =(LinearLayout) findViewById(R.id.layout999);
					// Styles the new-game button and the achievements text before the bottom bar
					// is shown.
					testi = "newGame"; SistemaBottoneConTesto(testi,bottomButtonsWidth,bottomButtonsHeight,"bold",14);
					testi = "picachievements"; SistemaTesto(testi,"bold",16);
					bottombar =(RelativeLayout) findViewById(R.id.bottombar);
					bottombar.setVisibility(View.VISIBLE);
					btnTag1 = (Button) findViewById(R.id.newGame);
					btnTag1.setVisibility(View.VISIBLE);
					if (debug)
						Log.d(getString(R.string.app_name),"["+getClass().getSimpleName()+"] "+
							"count=" + count + "," +
							"hearts=" + hearts + "," +
							"usedHearts=" + usedHearts + "," +
							"stars=" + stars + "," +
							"usedStars=" + usedStars + "," +
							"totalscore=" + totalscore + "," +
							"millis=" + timeLeft);
	                adView.setVisibility(View.VISIBLE);
	                ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 
	                 
	                // The score is uploaded only when a network is active or connecting; otherwise
	                // only the local best is kept.
	                if(cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
	                	new Thread(new Runnable() { // la richiesta va su un altro thread, il popup torna sul thread principale
	                		public void run() {
	                			// SaveTheScore blocks until the server answers and fills popup and
	                			// achon, so the UI runnable is queued only after both are set.
	                			SaveTheScore();
	                			runOnUiThread(new Runnable() {
	                				public void run() {
					                        // popup is split on ";": [0] is the key used both for
					                        // the drawable key_512 and for the click action, [1]
					                        // the title, [2] the text, and [3] equal to "on" makes
					                        // the image clickable. An empty popup shows nothing.
					                        if(popup.length()>0){
						                if (debug)Log.d(getString(R.string.app_name),"["+getClass().getSimpleName()+"] "+"popup="+popup);
						                        final String[] separated = popup.split(";");
						                        yeahimage = (ImageView)findViewById(R.id.yeahimage);
						                        yeahtexttitle = (TextView)findViewById(R.id.yeahtexttitle);
						                        yeahtexttext = (TextView)findViewById(R.id.yeahtexttext);
												yeahtexttitle.setTypeface(myTypefaceRegularBold);
												yeahtexttext.setTypeface(myTypefaceRegular);
												yeahtexttitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Math.max(screensize-2,0)*20)+20);
												yeahtexttext.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Math.max(screensize-2,0)*16)+16);

						                        yeahtexttitle.setText(separated[1]);
						                        yeahtexttext.setText(separated[2]);
						                        String elementid = separated[0]+"_512";
						                        yeahimage.setBackgroundResource(getResources().getIdentifier(elementid,"drawable", getPackageName()));
						                        yeahimage.getLayoutParams().width = logoHeight;
						                        yeahimage.getLayoutParams().height = logoHeight;
						                        if(separated[3].equals("on")){
						                                yeahimage.setClickable(true);
						                                yeahimage.setOnClickListener(new  View.OnClickListener(){
															@Override
															public void onClick(View v) {
																// The three keys handled map to the link methods of
																// the same names; any other key does nothing.
																switch(separated[0]) {
																case "rate":
																	rate(v);
																	break;
																case "facebook":
																	facebook(v);		                                        			 
																	break;
																case "share":
																	share(v);
																	break;
																}										
															}
														});
						                        }
						                        yeahzone = (LinearLayout)findViewById(R.id.yeahzone);
						                        yeahzone.setVisibility(View.VISIBLE);
						                        yeahzone.startAnimation(scaleAnimationIn);
					                        }
				                        // achon comes from the server response; true shows the
				                        // achievements text.
				                        if(achon){
				                            TextView tvtrophy=(TextView)findViewById(R.id.picachievements); // recognize text view
				                            tvtrophy.setVisibility(TextView.VISIBLE); // set the text to be visible
				                        }
	                				}
	                			});
	                		}
	                	}).start();
	                }

					// Locks all 100 cells and turns their numbers white, so the finished board
					// cannot be played on.
					for (int i = 1; i < 101; i++) {
						btnTag = (Button) findViewById(i);
						btnTag.setClickable(false);
						btnTag.setTextColor(Color.parseColor("#ffffff"));
					}
				} else {
					// tap counts usati for the cell just tapped, so it is cleared after each click
					// that does not end the round.
					usati = 0;
				}
				
			}
		};
	}
	
	/**
	 * Leaves the game for the Start activity with fragment 2. This needs an active or connecting
	 * network or the offline flag, grouped as (a && b) || offline. If the fragment back stack has
	 * an entry, it is popped instead. Otherwise the timer is cancelled first so it cannot fire
	 * onFinish after finish(). With no network, a check-connection toast is shown.
	 */
	public void goToTournament(View v) {
		ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 
		if(cm.getActiveNetworkInfo() != null && 
			cm.getActiveNetworkInfo().isConnectedOrConnecting() || offline) {
			if (getFragmentManager().getBackStackEntryCount() > 0) {
				getFragmentManager().popBackStack();
			} else {				
				if (countDownTimer != null) countDownTimer.cancel();
				finish();
				Intent intent = new Intent(getBaseContext(), Start.class);
				intent.putExtra("Fragment", 2);
				startActivity(intent);
			}
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkconnection), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same flow as goToTournament but opens fragment 1; reached by tapping the profile picture.
	 */
	public void goToStats(View v) {
		ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm.getActiveNetworkInfo() != null &&
			cm.getActiveNetworkInfo().isConnectedOrConnecting() || offline) {
			if (getFragmentManager().getBackStackEntryCount() > 0) {
				getFragmentManager().popBackStack();
			} else {
				if (countDownTimer != null) countDownTimer.cancel();
				finish();
				Intent intent = new Intent(getBaseContext(), Start.class);
				intent.putExtra("Fragment", 1);
				startActivity(intent);
			}
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkconnection), Toast.LENGTH_SHORT).show();
		}
	}
	
    /**
     * Opens a fixed web page through an ACTION_VIEW intent limited to browsable handlers.
     */
    public void facebook(View v) {
	Intent intent = new Intent();
	intent.setAction( Intent.ACTION_VIEW );
	intent.addCategory( Intent.CATEGORY_BROWSABLE );
	intent.setData( Uri.parse( "http://www.facebook.com/examplepage" ) );
	startActivity(intent);
    }

    /**
     * Same pattern as above, opening the app's store page.
     */
    public void rate(View v) {
	Intent intent = new Intent();
	intent.setAction( Intent.ACTION_VIEW );
	intent.addCategory( Intent.CATEGORY_BROWSABLE );
	intent.setData( Uri.parse( "http://play.google.com/store/apps/details?id=com.example.hundred&hl=en" ) );
	startActivity(intent);
    }

    /**
     * Sends a fixed subject and text through the system share chooser.
     */
    public void share(View v) {
        String shareBody = "Download 100! from Google Play Store https://play.google.com/store/apps/details?id=com.example.hundred&hl=en";
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Do you want to challenge me in playing 100!?");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));    
    }

	/**
	 * Applies a legal tap on cell now, with last the current cell (0 on the first tap). If now is
	 * the undo target PATH[count-1] (count above 2 and undo not blocked), it steps back: count
	 * drops, last leaves USATI and, in timed modes, a star is spent. Otherwise a used cell or a
	 * count of 99 ends the call early, and a free cell is recorded in PATH as count rises. It then
	 * redraws the cell left behind, the new undo target and the number on now. Unused cells
	 * reachable from now get hints, and used ones are counted into usati.
	 */
	public void tap(int now, int last) {
		spegni = false;
		back = false;
		// Trace: a path A→B→C has count 3 and PATH[2] = B. Tapping B sets count to 2 and PATH[2]
		// to 0, removes C from USATI and makes B the previous cell. At count 2 the target would be
		// the start cell, which cannot be undone.
		if (count > 1 && now == PATH[count - 1] && count != 2
				&& !stopBack ) {
			if(debug)Log.d(getString(R.string.app_name),
					"["+getClass().getSimpleName()+"] "+"SI TORNA INDIETRO");

			back = true;
			count--;
			PATH[count] = 0;
			USATI.remove(String.valueOf(last));
			if (mode > 0) {
				usedStars++;
				// Once usedStars reaches stars, stopBack blocks later undos. This last undo still
				// runs, but back is cleared, so the redraw below treats it like a forward move.
				if(usedStars>=stars){
					stopBack = true;
					back = false;
				}
				// Stars go from the right: with 3 stars the first undo picks 4-3+599+1 = 601, then
				// 602 and 603.
				bonus = (ImageView) findViewById(4-stars+599+usedStars);
				bonus.setAnimation(scaleAnimationOut);
				bonus.setVisibility(View.INVISIBLE);
				scaleAnimationOut = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF,  
						0.5f, Animation.RELATIVE_TO_SELF, 0.5f);  
				scaleAnimationOut.setFillAfter(true);
				scaleAnimationOut.setFillEnabled(true);
				scaleAnimationOut.setDuration(500);
				scaleAnimationOut.setInterpolator(new OvershootInterpolator(1f));
			}
			previous = now;			
		} else {
			if(debug)Log.d(getString(R.string.app_name),
					"["+getClass().getSimpleName()+"] "+
					"AVANTI " + now + " .. " + USATI.indexOf(String.valueOf(now)) + " .. count=" + count);
			// With stopBack set, a tap on a used cell highlights the free moves from previous
			// again and counts used ones into usati, which the caller uses for its end check.
			// Otherwise, at count 99 the board is marked complete and count becomes 100 without
			// drawing the last cell.
			if (USATI.indexOf(String.valueOf(now)) >= 0 ||  count>=99) {
				if(stopBack){
					for (String lightid : MOSSE[previous-1]) {
						resID = getResources().getIdentifier(lightid,"id", getPackageName());
						if(debug)Log.d(getString(R.string.app_name),"["+getClass().getSimpleName()+"] "+
								"Possibili mosse: " + lightid + " - " + resID + " - "+USATI.indexOf(lightid));
						btnTag = (Button)findViewById(resID);
						if (USATI.indexOf(lightid) <0){
							if (hints){
								btnTag.setBackgroundResource(R.drawable.backgroundhighlight);
								btnTag.setText("");
							}
						} else {
							usati++;
						}
					}
				} else if (count==99) {
						cento = true;
						count++;
					}
				return;
			} else { // record the move in the path
				
				// PATH[count] gets the cell being left, so from now on PATH[count-1] is the undo
				// target.
				PATH[count] = last;
				count++;
				previous = now;
			}
		}
		// Once more than one cell is laid, the cell left behind is redrawn: plain after an undo or
		// when undo is impossible, otherwise marked as the way back. The undo target PATH[count-1]
		// is marked too.
		if (count>1){
			btnTag = (Button) findViewById(last);
			btnTag.setBackgroundResource((back)?R.drawable.background:((count != 2 && !stopBack)?R.drawable.backgroundback:R.drawable.background));
			if (back) btnTag.setText("");
			if (count != 2 && !stopBack){
				btnTag = (Button) findViewById(PATH[count - 1]);
				btnTag.setBackgroundResource(R.drawable.backgroundback);
			}
		}
		btnTag = (Button) findViewById(now);
		btnTag.setText(""+count);
		// Cell numbers are (screensize+1)*6 sp, for example 18 on a normal screen.
		btnTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((screensize+1)*6));
		if (count>1)btnTag.setBackgroundResource(R.drawable.backgroundnow);
		// Each cell reachable from now that is free loses its text and, when hints is on, is
		// highlighted. Each one already used is counted into usati.
		for (String lightid : MOSSE[now-1]) {
			resID = getResources().getIdentifier(lightid,"id", getPackageName());
			if(debug)Log.d(getString(R.string.app_name),"["+getClass().getSimpleName()+"] "+
					"Possibili mosse: " + lightid + " - " + resID + " - "+USATI.indexOf(lightid));
			btnTag = (Button)findViewById(resID);
			if (USATI.indexOf(lightid) <0){
				if (hints)btnTag.setBackgroundResource(R.drawable.backgroundhighlight);
				btnTag.setText("");
			} else {
				usati++;
			}
		}
		// After an undo, now is already in USATI, so it is added only on forward moves.
		if (!back)USATI.add(String.valueOf(now));
		for (String member : USATI) {
			Log.i("Member name: ", member);
		}
	}
	

	
	
	/**
	 * Sends the finished round as a GET request with score, mode, userid, email and speed,
	 * blocking until JSONParser returns. On success 1 it stores the returned userid in
	 * preferences. It also copies popup and achievements into the fields that the UI thread reads
	 * next. A missing key or bad JSON is logged and leaves those fields as they were.
	 */
	public void SaveTheScore() {
		if (debug)Log.d(getString(R.string.app_name),"["+getClass().getSimpleName()+"] "+"Si parte ..." + url_save_score);
		if (debug)
			Log.d(getString(R.string.app_name),"["+getClass().getSimpleName()+"] "+"Score: " + count + " Mode: " + mode
				+ " Userid: " + userid + " Email: " + email);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("score", String.valueOf(totalscore)));
		params.add(new BasicNameValuePair("mode", String.valueOf(mode)));
		params.add(new BasicNameValuePair("userid", String.valueOf(userid)));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("speed", String.valueOf(speed)));
		if (debug)
		Log.d(getString(R.string.app_name),"["+getClass().getSimpleName()+"] "+"ecco spped " + String.valueOf(speed));
		JSONObject json = jsonParser.makeHttpRequest(url_save_score, "GET",params);
		if (debug)Log.d(getString(R.string.app_name),"["+getClass().getSimpleName()+"] "+"ecco " + url_save_score);
		if (debug)Log.d(getString(R.string.app_name),"["+getClass().getSimpleName()+"] "+ json.toString());
		try {
			int success = json.getInt("success");
			if (success == 1) {
				SharedPreferences prefs = getSharedPreferences("preferences", MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("userid", json.getInt("userid"));
				editor.commit();
				if (json.has("popup"))popup = json.getString("popup");
				if (json.has("achievements"))achon = json.getBoolean("achievements");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		}
	
	/**
	 * Cancels the countdown before leaving so its onFinish cannot click a cell later. Then it pops
	 * a fragment if the back stack has one; otherwise it finishes.
	 */
	@Override
	public void onBackPressed() {
		if (countDownTimer != null) countDownTimer.cancel();
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			getFragmentManager().popBackStack();
		} else {
	        super.onBackPressed();
			finish();
		}
	}
	
	/**
	 * Styles each TextView named in the comma-separated testi. fonttype "regular" picks the
	 * regular face, "bold" the bold one, and anything else regular bold. Sizes double on large and
	 * xlarge screens.
	 */
	public void SistemaTesto(String testi, String fonttype,int fontsize){
		final float density = getResources().getDisplayMetrics().density;
		int screenLayout = getResources().getConfiguration().screenLayout;

		boolean isTablet = ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
		String[] separated = testi.split(",");
        for (String campo : separated) {
        	int resID = getResources().getIdentifier(campo,"id", getPackageName());
			testogenerico = (TextView) findViewById(resID);
			if(fonttype == "regular"){
				testogenerico.setTypeface(myTypefaceRegular);
			} else if(fonttype == "bold"){
				testogenerico.setTypeface(myTypefaceBold);
			} else {
				testogenerico.setTypeface(myTypefaceRegularBold);
			}
			testogenerico.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((isTablet)? fontsize*2 : fontsize));
        }
		
	}

/**
 * Sets each ImageView named in immagini, looked up inside v, to a square of imagesize pixels.
 */
public void SistemaImmagine(String immagini, int imagesize, View v)
{
	String[] separated = immagini.split(",");
    for (String campo : separated) {
    	int resID = getResources().getIdentifier(campo,"id",this.getPackageName());
    	immaginegenerica = (ImageView) v.findViewById(resID);
    	immaginegenerica.getLayoutParams().height = imagesize;
    	immaginegenerica.getLayoutParams().width = imagesize;
    }
}

/**
 * For each comma-separated button name it sets the typeface (regular or bold) and a text size
 * scaled by screen class as in onCreate. It also fixes the height and width in pixels. screensize
 * is read again first so it matches the current configuration.
 */
public void SistemaBottone(String bottoni, int larghezza, int altezza, String fonttype,int fontsize){
	screensize=getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	String[] separated = bottoni.split(",");
    for (String campo : separated) {
    	Log.d("Cento!",campo);
    	int resID = getResources().getIdentifier(campo,"id", getPackageName());
    	bottonegenerico = (Button) findViewById(resID);
		if(fonttype == "regular"){
			bottonegenerico.setTypeface(myTypefaceRegular);
		} else {
			bottonegenerico.setTypeface(myTypefaceBold);
		}
		bottonegenerico.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Math.max(screensize-2,0)*fontsize)+fontsize);
		bottonegenerico.getLayoutParams().height = altezza;
		bottonegenerico.getLayoutParams().width = larghezza;
    }
}

/**
 * Does the same work as SistemaBottone without the name log; the end screen uses it for the
 * new-game button.
 */
public void SistemaBottoneConTesto(String bottoni, int larghezza, int altezza, String fonttype, int fontsize){
	screensize=getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	String[] separated = bottoni.split(",");
    for (String campo : separated) {
    	int resID = getResources().getIdentifier(campo,"id", getPackageName());
    	bottonegenerico = (Button) findViewById(resID);
		if(fonttype == "regular"){
			bottonegenerico.setTypeface(myTypefaceRegular);
		} else {
			bottonegenerico.setTypeface(myTypefaceBold);
		}
		bottonegenerico.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Math.max(screensize-2,0)*fontsize)+fontsize);
		bottonegenerico.getLayoutParams().height = altezza;
		bottonegenerico.getLayoutParams().width = larghezza;
    }
}



	/**
	 * Countdown that redraws countDown on each tick and, at zero, ends the round through the
	 * normal click path.
	 */
	public class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long startTime, long interval) {
			super(startTime, interval);
		}

		@Override
		public void onFinish() {
			if (debug)Log.d(getString(R.string.app_name),"["+getClass().getSimpleName()+"] onFinish");
			gameOver = true;
			// Sets gameOver, then clicks the current cell. If that cell is not in its own MOSSE
			// entry, the click counts as invalid and the !gameOver guard skips the heart penalty.
			// The end check then runs the end-of-round sequence.
			findViewById(previous).performClick();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			countDown.setText(Functions.convertMillisToMinutesSeconds(millisUntilFinished));
		}
	}
	
	/**
	 * Background form of the score upload: the same request without speed. On success it stores
	 * userid and popup, and it does nothing once finished.
	 */
	class SaveScore extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... args) {
			Log.d("Cento!", "Si parte ...");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("score", String.valueOf(totalscore)));
			params.add(new BasicNameValuePair("mode", String.valueOf(mode)));
			params.add(new BasicNameValuePair("userid", String.valueOf(userid)));
			params.add(new BasicNameValuePair("email", email));
			JSONObject json = jsonParser.makeHttpRequest(url_save_score, "GET",params);
			if (debug)Log.d(getString(R.string.app_name),"["+getClass().getSimpleName()+"] "+"ecco " + url_save_score);
			Log.d("Cento!", json.toString());
			try {
				int success = json.getInt("success");
				if (success == 1) {
					SharedPreferences prefs = getSharedPreferences("preferences",MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("userid", json.getInt("userid"));
					editor.commit();
					if (json.has("popup"))popup = json.getString("popup");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(String file_url) {
		}
	}

	
}
