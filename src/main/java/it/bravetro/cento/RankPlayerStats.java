/*
 * Shows one player's profile stats. onCreate reads the offline and debug flags, builds the profile
 * URL, and sizes fonts and icons through SistemaTesto and SistemaImmagine. It then takes the
 * player name from the "USER" extra. When a network is up, or offline mode is on, GetStatsNew
 * fetches the stats on a worker thread. It posts the parsed best score, level, matches and Hall of
 * Fame position back to the UI thread, which fills the labels, loads a round avatar with Picasso
 * and makes statsRL visible. Fields such as userid, username, success and the stat values are
 * written by that worker thread and read by the UI runnable.
 */
package it.bravetro.cento;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RankPlayerStats extends Activity {

	public SharedPreferences prefs;
	public int success, level, bestscore, userid, totalmatches, halloffameposition; 
	/**
	 * Stays empty until onCreate assigns it, so GetStatsNew only works once onCreate has run that
	 * far.
	 */
	private static String url_get_profile = "";
	Bitmap photo;
	public TextView usernameText,thelevel,best,matches,halloffame;
	public String userrecord, username, userinfo, stringa, imagefilename, image;
	public ImageView pic, immaginegenerica;
 	public RelativeLayout.LayoutParams paramsll;
	public LinearLayout profilepic, summary, llgenerico;
	/**
	 * A percentage applied to every text and image size computed here; onCreate sets it to 90.
	 */
	public int dialogFactor, screensize;
	public RelativeLayout statsRL;
	public String testi, immagini, best1, best2, best3, best4, 
	matches1, matches2, matches3, matches4;
	public StringTokenizer st;
	public TextView testogenerico;
	public CheckBox newsletter;
	public Boolean nl;
	public static Boolean offline, debug;
	public static String image_URL;
	public static List<String> BEST = new ArrayList<String>();
	public static List<String> MATCHES = new ArrayList<String>();
	public Typeface myTypefaceBold, myTypefaceRegular, myTypefaceRegularBold;
	public ProgressDialog pDialog;
	String[] players;
	JSONParser jsonParser = new JSONParser();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Debug e Offline
		offline = Boolean.valueOf(getResources().getString(R.string.offline));
		debug = Boolean.valueOf(getResources().getString(R.string.debug));

		// Offline mode swaps the public host for a local one; the script path stays the same.
		url_get_profile = "http://" + (offline ? "192.168.57.1:81" : "www.game-server.example") +"/100/app/42/get_profile.php";

		// Stampo messaggi di debug
		if(debug){Log.d(getString(R.string.app_name),"[" + this.getClass().getSimpleName() + "] offline " + offline);}

		// Permetto l'accesso alla rete sul thread principale
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// Stampo messaggi di debug
		Log.d("Cento!",""+offline);
		Log.d("Cento!",url_get_profile);

		// Imposto XML
		setContentView(R.layout.activity_rankplayerstats);

		// Imposto Font del Testo
		myTypefaceBold = Typeface.createFromAsset(getAssets(), "Chunkfive.otf");  
		myTypefaceRegular = Typeface.createFromAsset(getAssets(), "Asap-Regular.otf");  
		myTypefaceRegularBold = Typeface.createFromAsset(getAssets(), "Asap-Bold.otf");  

		// Rilevazione dimensioni schermo e aspect ratio
		Display display = getWindowManager().getDefaultDisplay(); 
		// Raw pixel sizes; only height is used on this screen, as the base for icon and avatar
		// sizes.
		final int width = display.getWidth();  // deprecated
		final int height = display.getHeight();  // deprecated
		// Must be set before the SistemaTesto and SistemaImmagine calls below, because both
		// multiply by it.
		dialogFactor = 90;

		statsRL = (RelativeLayout) findViewById(R.id.statsRL);
		profilepic = (LinearLayout) findViewById(R.id.profilepicLL);

		// Assegnamo i valori agli oggetti della schermata iniziale
		pic = (ImageView) findViewById(R.id.pic);
		usernameText = (TextView) findViewById(R.id.usernameText);

		// Imposto font del testo e dimensione per le parti della schermata
		testi="leveltext,bestscoretext,matchestext";
		// Comma-separated view id names, which SistemaTesto resolves one by one at runtime.
		SistemaTesto(testi,"regularbold",22);	

		testi="levelvalue,bestscorevalue,matchesvalue";
		SistemaTesto(testi,"regular",22);	

		testi="halloffametext";
		SistemaTesto(testi,"regular",18);	

		testi="usernameText";
		SistemaTesto(testi,"regularbold",20);	

		testi="levelpic,bestscorepic,matchespic";
		// With a 1920 px tall screen this passes 160, which SistemaImmagine turns into 144 px.
		SistemaImmagine(testi,height/12);


		prefs = getSharedPreferences("preferences", MODE_PRIVATE);
		// Both values read here are replaced a few lines below, so the stored login has no effect
		// on this screen.
		userid = prefs.getInt("userid", 0);        
		username = prefs.getString("username", "");

		Bundle extras = getIntent().getExtras(); 
		Log.d("100!","extras :"+extras);
		if (extras != null) {
			userinfo = extras.getString("USER");	  			
		}

		// The request identifies the player by name alone, with id 0. The screen depends on the
		// USER extra: without it username stays null, and the avatar filename below calls replace
		// on it.
		userid = 0;
		username = userinfo;

		usernameText.setText(username);

		Log.d("Cento!",""+offline);
		ConnectivityManager cm = (ConnectivityManager) getSystemService(
				Context.CONNECTIVITY_SERVICE);

		// Proceeds on an active or connecting network, or whenever offline mode targets the local
		// server.
		if ((cm.getActiveNetworkInfo() != null 
				&& cm.getActiveNetworkInfo().isConnectedOrConnecting())
				|| offline) 
		{
			// Returns at once because the work runs on a thread, so the avatar load below happens
			// before the response, still with userid 0.
			GetStatsNew(this,width,height);

			// Spaces become underscores, e.g. "ace player" with id 0 gives "0_ace_player.png".
			imagefilename=userid+"_"+(username.replace(" ", "_"))+".png";

			Log.d("Cento!","Avanti ..."+userid + " - "+username);
			// CircleTransform crops the image to a circle; if the download fails, the anonymous
			// drawable is shown instead.
			Picasso.with(this)
			.load("http://"+(offline ? "192.168.56.1:81" : "www.game-server.example") +"/100/app/images/" + (imagefilename))
			.transform(new CircleTransform())
			.error(R.drawable.anonymous)
			.into(pic);		        

			// Set directly to height/12, without the dialogFactor scaling that SistemaImmagine
			// applies to the other icons.
			pic.getLayoutParams().height = height/12;

		} else {
			Toast.makeText(getApplicationContext(), "No internet connection!", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Shows a cancelable, indeterminate progress dialog, then does a blocking HTTP GET on a new
	 * thread. The result is handed back through runOnUiThread. context and height are captured for
	 * the Picasso load and avatar size inside the UI runnable.
	 */
	public void GetStatsNew(final Context context, final int width, final int height){

		// pDialog
		ProgressDialog ringProgressDialog = ProgressDialog.show(RankPlayerStats.this, getString(R.string.app_name), getString(R.string.waiting), true);
		ringProgressDialog.setCancelable(true);

		new Thread(new Runnable() {
			public void run() {

				Log.d("Cento!","Si parte ..." + userid + " - "+username);

				// building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid",String.valueOf(userid)));
				params.add(new BasicNameValuePair("username", username));

				// getting JSON Object
				JSONObject json = jsonParser.makeHttpRequest(url_get_profile,"GET", params);

				if(debug){Log.d(getString(R.string.app_name),"[" + this.getClass().getSimpleName() + "] ecco");}

				if(debug){Log.d(getString(R.string.app_name),"[" + this.getClass().getSimpleName() + "]" + json.toString());}

				try{
					if(debug){Log.d(getString(R.string.app_name),"[" + this.getClass().getSimpleName() + "] ecco");}
					// Checking for SUCCESS TAG
					success = json.getInt("success");
					if(debug){Log.d(getString(R.string.app_name),"[" + this.getClass().getSimpleName() + "] ecco " + success + "!");}
					if (success == 1) {
						// The server's id replaces the 0 that was sent, so the avatar filename
						// rebuilt later uses the real id.
						userid = json.getInt("userid");
						bestscore = json.getInt("bestscore");
						level = json.getInt("level");
						totalmatches = json.getInt("totalmatches");	
						halloffameposition = json.getInt("halloffame");
						nl = json.getBoolean("newsletter");
					}
					if(debug){Log.d(getString(R.string.app_name),"[" + this.getClass().getSimpleName() + "] " + userid + " - " + userrecord);}

				} catch (JSONException e){
					e.printStackTrace();
					if(debug){Log.d(getString(R.string.app_name),"[" + this.getClass().getSimpleName() + "] vad");}
				}

				// riinvio al thread principale per l'aggiornamento dell'UI
				if(success == 1){
					runOnUiThread(new Runnable() {	
						public void run() {

							// Assegniamo i valori agli oggetti
							best=(TextView)findViewById(R.id.bestscorevalue);
							matches=(TextView)findViewById(R.id.matchesvalue);
							thelevel=(TextView)findViewById(R.id.levelvalue);
							halloffame=(TextView)findViewById(R.id.halloffametext);
							LinearLayout isHallofFame=(LinearLayout)findViewById(R.id.isHallOfFame);

							// Position 0 means unranked and hides the whole row; 5 would read
							// "Position #5 in the Hall of Fame".
							if(halloffameposition==0){isHallofFame.setVisibility(View.GONE);}
							else{halloffame.setText("Position #" + halloffameposition + " in the Hall of Fame");}
							best.setText(String.valueOf(bestscore));
							matches.setText(String.valueOf(totalmatches));
							thelevel.setText(String.valueOf(level));

							// Rebuilt with the server id, e.g. 42 and "ace player" give
							// "42_ace_player.png".
							imagefilename=userid+"_"+(username.replace(" ", "_"))+".png";

							Log.d("Cento!","Avanti ..." + userid + " - "+username);
							Picasso.with(context)
							.load("http://"+(offline ? "192.168.56.1:81" : "www.game-server.example") +"/100/app/images/" + (imagefilename))
							.transform(new CircleTransform())
							.error(R.drawable.anonymous)
							.into(pic);		        

							pic.getLayoutParams().height = height/12;

							// The stats layout is made visible only in this success path.
							statsRL.setVisibility(View.VISIBLE);

						}
					});

					// Called right after posting the runnable, so the dialog can close before the
					// labels are filled.
					ringProgressDialog.dismiss();
				} else {
					// Il Toast va mostrato sul thread principale
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "Problems!", Toast.LENGTH_LONG).show();
						}
					});
					ringProgressDialog.dismiss();
				}

			}
		}).start();
	}

	/**
	 * For each comma-separated view id name, looks up the TextView and sets its typeface and a dip
	 * size. fonttype is compared with ==, which matches because callers pass string literals and
	 * Java interns them. "bold" gives Chunkfive, "regular" gives Asap-Regular, and anything else,
	 * including "regularbold", gives Asap-Bold.
	 */
	public void SistemaTesto(String testi 
			,String fonttype,int fontsize){

	 	// Sistemo la dimensione del testo a seconda della tipologia del dispositivo.

	    float density  = getResources().getDisplayMetrics().density;
	    // True for the large and xlarge size classes, which doubles the base size.
	    boolean largeScreen = (getResources().getConfiguration().screenLayout  & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE; 

	    String[] separated = testi.split(",");
	    for(String campo : separated){    	 		
	    	// Each name must be the id of a view in this layout, or the lookup yields no view.
	    	int resID = getResources().getIdentifier(campo,"id", getPackageName());
	    	testogenerico	= (TextView)findViewById(resID);

	    	if (fonttype == "regular") {
	    		testogenerico.setTypeface(myTypefaceRegular);
	    	} else if (fonttype == "bold") {
	    		testogenerico.setTypeface(myTypefaceBold);
	    	} else {
	    		testogenerico.setTypeface(myTypefaceRegularBold);	    		
	    	}

	    	// Integer arithmetic truncates: size 22 gives 22*90/100 = 19 dip on a normal screen,
	    	// and 44*90/100 = 39 dip on a large one.
	    	testogenerico.setTextSize(TypedValue.COMPLEX_UNIT_DIP, largeScreen ? (2*fontsize)*dialogFactor/100 : fontsize*dialogFactor/100);

	     }
	}

	/**
	 * Sets each named ImageView to a square whose side is dialogFactor percent of imagesize, e.g.
	 * 160 becomes 144 px.
	 */
	public void SistemaImmagine(String immagini
				,int imagesize){

        String[] separated = immagini.split(",");
         for(String campo : separated){    	 		
    	 		int resID = getResources().getIdentifier(campo,"id", getPackageName());
    	 		immaginegenerica	= (ImageView)findViewById(resID);
    	 		immaginegenerica.getLayoutParams().height = dialogFactor*imagesize/100;
    	 		immaginegenerica.getLayoutParams().width = dialogFactor*imagesize/100;
    	 		Log.d("100!","dialog " + dialogFactor + " - " + dialogFactor*imagesize/100);	    	 		
		 }
	}

	/**
	 * Multiplies height by the raw screen size class (small 1, normal 2, large 3, xlarge 4). A
	 * normal screen with height 50 gives 100 px.
	 */
	public void SistemaBox(String testi
 						   ,int height
				 		   ,View v){

		screensize = getResources().getConfiguration().screenLayout 
			        & Configuration.SCREENLAYOUT_SIZE_MASK;

        String[] separated = testi.split(",");
         for(String campo : separated){    	 		
    	 		int resID = getResources().getIdentifier(campo,"id", getPackageName());
    	 		llgenerico	= (LinearLayout)findViewById(resID);
    	 		llgenerico.getLayoutParams().height = screensize*height;	    	 		
		 }

	}

}
