/*
 * Shows the signed-in player's statistics and lets the player replace the profile picture.
 * onCreateView styles the views, reads the user id and name from the "preferences" store and loads
 * the current picture. When a network is present or the offline flag is set, it calls GetStatsNew,
 * which fetches the profile on a worker thread and then fills the score, level, hall-of-fame and
 * achievement views on the UI thread. Tapping the picture opens an image chooser. onActivityResult
 * passes the chosen Uri through imageUri to doCrop, and the crop result is written to
 * imageprofile.png in the cache directory and uploaded by UpdateImage. The static offline and
 * debug flags and the profile URL are set in onCreateView and read by GetStatsNew, UpdateImage,
 * onActivityResult and doCrop, so onCreateView must run first.
 */
package it.bravetro.cento;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds both the view references found in onCreateView and the profile values the worker thread in
 * GetStatsNew writes, so the UI-thread runnable there reads fields that were set on another
 * thread.
 */
public class Stats extends Fragment {

	JSONParser jsonParser = new JSONParser();

	/**
	 * Parsed from string resources in onCreateView and null until then; testing debug before that
	 * unboxes null and throws NullPointerException.
	 */
	public static Boolean offline, debug;
	/**
	 * Built in onCreateView from the offline flag and empty until then.
	 */
	private static String url_get_profile = "";
	/**
	 * Request codes matched in onActivityResult: the picture tap sends PICK_FROM_CAMERA and doCrop
	 * sends CROP_FROM_CAMERA.
	 */
	private static final int PICK_FROM_CAMERA = 1;
	private static final int CROP_FROM_CAMERA = 2;
	private static final int PICK_FROM_FILE = 3;

	/**
	 * success, level and totalmatches are written by the GetStatsNew worker thread; userid comes
	 * from preferences and defaults to 0.
	 */
	public int success = 0, level, totalmatches, userid;
	public int bestscore;
	public String username, userrecord, achievements, imagefilename,
			immagini;
	public int usertotalmatches = 0, halloffameposition;
	public ImageView immaginegenerica;
	public SharedPreferences prefs;
	public RelativeLayout.LayoutParams paramsll;
	public int screensize;
	public RelativeLayout statsRL;
	public LinearLayout summary, llgenerico, profilepic;
	public Typeface myTypefaceBold, myTypefaceRegular;
	public Typeface myTypefaceRegularBold;
	public ProgressDialog pDialog;
	public Boolean nl;
	public CheckBox newsletter;
	public StringTokenizer st;
	public String testi;
	public static String image_URL;
	String[] players;
	public ImageView pic;
	public TextView best, matches, thelevel, halloffame, noAchievements,
			usernameText;
	/**
	 * Static, so every instance of this fragment shares them; ACHS is cleared and refilled on each
	 * successful fetch.
	 */
	public static List<String> ACHS = new ArrayList<String>();
	public static List<String> BEST = new ArrayList<String>();
	public static List<String> MATCHES = new ArrayList<String>();
	public LinearLayout achievementslist1, achievementslist2;

	public TextView textView;

	/**
	 * True only when an active network exists and is connected or connecting; it needs the
	 * fragment to be attached, because getActivity supplies the service.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	/**
	 * Shows a cancelable spinner, then fetches the profile on a new thread with the user id and
	 * name as GET parameters. When success is 1, the parsed values go into fields and a UI-thread
	 * runnable fills the views, sizing the achievement boxes from width and height; otherwise a
	 * toast is shown. It returns true at once, before the request finishes.
	 */
	public boolean GetStatsNew(final View v, final int width, final int height) {
		final ProgressDialog ringProgressDialog = ProgressDialog.show(
				getActivity(), getString(R.string.app_name),
				getString(R.string.waiting), true);
		ringProgressDialog.setCancelable(true);
		new Thread(new Runnable() {
			public void run() {

				// Building Parameters
				Log.d("Cento!", "Si parte ..." + userid + " - " + username);
				// userid is sent as text; for example, the default 0 is sent as "0" when no id is
				// stored.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", String
						.valueOf(userid)));
				params.add(new BasicNameValuePair("username", username));

				// getting JSON Object
				JSONObject json = jsonParser.makeHttpRequest(url_get_profile,
						"GET", params);

				if (debug)
					Log.d(getString(R.string.app_name), "[" + getClass()
							.getSimpleName() + "] ecco");
				if (debug)
					Log.d(getString(R.string.app_name), "["
							+ getClass().getSimpleName() + "]" + json.toString());

				// If a key read after success is missing, the JSONException skips the remaining
				// reads: success keeps its parsed value and the unread fields keep their previous
				// values.
				try {
					if (debug)
						Log.d(getString(R.string.app_name), "["
								+ getClass().getSimpleName() + "] ecco");
					// Checking for SUCCESS TAG
					success = json.getInt("success");
					if (debug)
						Log.d(getString(R.string.app_name), "["
								+ getClass().getSimpleName() + "] ecco "
								+ success + "!");
					if (success == 1) {
						bestscore = json.getInt("bestscore");
						level = json.getInt("level");
						totalmatches = json.getInt("totalmatches");
						halloffameposition = json.getInt("halloffame");
						nl = json.getBoolean("newsletter");
						achievements = json.getString("achievements");

						if (debug)
							Log.d(getString(R.string.app_name), "["
									+ getClass().getSimpleName() + "] "
									+ usertotalmatches + " - " + userrecord);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (debug)
						Log.d(getString(R.string.app_name), "["
								+ getClass().getSimpleName() + "] vad");
				}

				// the fragment has left its activity: nothing to show
				if (getActivity() == null)
					return;

				if (success == 1) {

					// Views may only be touched on the UI thread, so rendering runs in a posted
					// runnable; the dialog is dismissed right after posting, possibly before that
					// runnable has run.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {

							best = (TextView) v.findViewById(R.id.bestscorevalue);
							matches = (TextView) v.findViewById(R.id.matchesvalue);
							thelevel = (TextView) v.findViewById(R.id.levelvalue);
							halloffame = (TextView) v.findViewById(R.id.halloffametext);
							
							LinearLayout isHallofFame = (LinearLayout) v.findViewById(R.id.isHallOfFame);
							// A position of 0 hides the whole hall-of-fame row; any other value is
							// shown as, for example, "Position #3 in the Hall of Fame".
							if (halloffameposition == 0) {
								isHallofFame.setVisibility(View.GONE);
							} else {
								halloffame
								.setText("Position #" + halloffameposition + " in the Hall of Fame");
							}

							best.setText(String.valueOf(bestscore));
							matches.setText(String.valueOf(totalmatches));
							thelevel.setText(String.valueOf(level));

							// now the achievements
							// pick the string and see how many achs are
							int num = achievements.split(";", -1).length - 1;

							// achievements is a ';'-separated list of "title,image,value" entries.
							// num counts separators, and the -1 limit keeps trailing empty pieces.
							// For example, "A,a,2;B,b,0;" splits into 3 pieces, giving num 2, so
							// the loop allows 3 tokens, while the tokenizer skips empty pieces and
							// yields 2. Only "A,a,2" is kept, because "B,b,0" ends with ",0".
							StringTokenizer achievementsTokenizer = new StringTokenizer(achievements, ";");
							// Cleared first so a repeated fetch does not append to the previous
							// list.
							ACHS.clear();

							// scanning the array
							for (int i = 0; i < num + 1 && achievementsTokenizer.hasMoreTokens(); i++) {
								// pick each single string cropping the token
								String entry = achievementsTokenizer.nextToken();
								// only the achievements reached (value above zero)
								if (!entry.endsWith(",0"))
									ACHS.add(entry);
							}

							// With no reached achievement, both rows are hidden and the
							// placeholder text is shown. With some, the first row is shown, and
							// the second stays as the layout set it until a fifth entry appears.
							if (ACHS.size() > 0) {
								achievementslist1.setVisibility(View.VISIBLE);
								noAchievements.setVisibility(View.GONE);
							} else {
								noAchievements.setVisibility(View.VISIBLE);
								achievementslist1.setVisibility(View.GONE);
								achievementslist2.setVisibility(View.GONE);
							}

							testi = "";

							// scanning the array
							String elementid = "";
							int resID;
							LinearLayout linearLayout;
							int k = 0;
							ImageView imageView;
							// k counts only entries whose value is above zero, so the shown
							// achievements fill slots ach1, ach2 and so on in order, with no gaps.
							for (int i = 0; i < ACHS.size(); i++) {
								
								// The fifth entry (index 4) is the first to reveal the second row;
								// each box gets a quarter of the screen width.
								if (i > 3) {
									achievementslist2.setVisibility(View.VISIBLE);
								}
								
								// pick each single string cropping the token
								st = new StringTokenizer(ACHS.get(i), ",");
								String achievement = st.nextToken();
								String achievementimage = st.nextToken();
								String value = st.nextToken();
								if (debug)
									Log.d(getString(R.string.app_name),
											"["
													+ getClass()
															.getSimpleName()
													+ "] ACH "
													+ achievement + " - "
													+ value);
								// parseInt throws NumberFormatException for a non-numeric value.
								if (Integer.parseInt(value) > 0) {
									k = k + 1;
									// if !0 then show achievement
									// build the proper ID name considering
									// that
									// in position i we have a certain
									// achievement
									elementid = "ach" + (k);
									// Slot views are found by name at run time; for example, k = 2
									// gives the ids ach2, ach2pic, ach2title and ach2value.
									// SistemaTesto styles ach1title to ach8title, so eight slots
									// are expected.
									resID = getResources()
											.getIdentifier(
													elementid,
													"id",
													getActivity()
															.getPackageName());
									linearLayout = (LinearLayout) v
											.findViewById(resID);
									linearLayout.setVisibility(View.VISIBLE);
									linearLayout.getLayoutParams().width = width / 4;

									elementid = "ach" + (k) + "pic";
									if (debug)
										Log.d(getString(R.string.app_name),
												"["
														+ getClass()
																.getSimpleName()
														+ "] ACH " + elementid);
									resID = getResources()
											.getIdentifier(
													elementid,
													"id",
													getActivity()
															.getPackageName());
									imageView = (ImageView) v
											.findViewById(resID);

									// The badge comes from a drawable named after the entry's
									// image part plus "_128"; for example, the image part "star"
									// loads drawable star_128.
									elementid = achievementimage + "_128";
									if (debug)
										Log.d(getString(R.string.app_name),
												"["
														+ getClass()
																.getSimpleName()
														+ "] ACH " + elementid);
									imageView
											.setBackgroundResource(getResources()
													.getIdentifier(
															elementid,
															"drawable",
															getActivity()
																	.getPackageName()));

									// Badges are square, each side a twelfth of the screen height,
									// the same size the top icons get in onCreateView.
									imageView.getLayoutParams().width = height / 12;
									imageView.getLayoutParams().height = height / 12;

									elementid = "ach" + (k) + "title";
									if (debug)
										Log.d(getString(R.string.app_name),
												"["
														+ getClass()
																.getSimpleName()
														+ "] ACH " + elementid);
									resID = getResources()
											.getIdentifier(
													elementid,
													"id",
													getActivity()
															.getPackageName());
									textView = (TextView) v
											.findViewById(resID);
									textView.setText(achievement);

									elementid = "ach" + (k) + "value";
									if (debug)
										Log.d(getString(R.string.app_name),
												"["
														+ getClass()
																.getSimpleName()
														+ "] ACH " + elementid);
									resID = getResources()
											.getIdentifier(
													elementid,
													"id",
													getActivity()
															.getPackageName());
									textView = (TextView) v
											.findViewById(resID);
									textView.setText(value);
								}
							}
							// The stats container is made visible only after every value has been
							// set.
							statsRL.setVisibility(View.VISIBLE);
						}
					});

					ringProgressDialog.dismiss();

				} else {
					// Toasts must be shown from the UI thread
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getActivity().getApplicationContext(),
									"Problems!", Toast.LENGTH_LONG).show();
						}
					});
					ringProgressDialog.dismiss();
				}

			}

		}).start();
		return true;
	}

	/**
	 * Reads the flags, builds the profile URL, styles and sizes the views, loads the stored user
	 * and picture, and starts the stats fetch, then adjusts the host activity's layout around the
	 * fragment.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Boolean.valueOf returns true only for the text "true", ignoring case; any other text
		// gives false.
		offline = Boolean.valueOf(getResources().getString(R.string.offline));
		debug = Boolean.valueOf(getResources().getString(R.string.debug));

		// Offline mode points at a local host instead of the public server; the path is the same
		// for both.
		url_get_profile = "http://" + (offline ? "192.168.57.1:81" : "www.app-server.example") + "/100/app/42/get_profile.php";

		if (debug)
			Log.d(getString(R.string.app_name),
					"[" + getClass().getSimpleName() + "] offline " + offline);

		// permitAll lifts StrictMode's checks for this thread, so network or disk work on the main
		// thread is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		Log.d("Cento!", "" + offline);
		Log.d("Cento!", url_get_profile);


		View v = inflater.inflate(R.layout.fragment_stats, container, false);

		myTypefaceBold = Typeface.createFromAsset(getActivity()
				.getAssets(), "Chunkfive.otf");

		myTypefaceRegular = Typeface.createFromAsset(getActivity()
				.getAssets(), "Asap-Regular.otf");

		myTypefaceRegularBold = Typeface.createFromAsset(getActivity()
				.getAssets(), "Asap-Bold.otf");

		Display display = getActivity().getWindowManager().getDefaultDisplay();

		// Raw pixel size of the display, passed to GetStatsNew and used for the picture and icon
		// sizes.
		int width = display.getWidth(); // deprecated
		int height = display.getHeight();

		statsRL = (RelativeLayout) v.findViewById(R.id.statsRL);
		profilepic = (LinearLayout) v.findViewById(R.id.profilepicLL);
		pic = (ImageView) v.findViewById(R.id.pic);
		usernameText = (TextView) v.findViewById(R.id.usernameText);
		noAchievements = (TextView) v.findViewById(R.id.noAchievements);
		achievementslist1 = (LinearLayout) v.findViewById(R.id.achievementslist1);
		achievementslist2 = (LinearLayout) v.findViewById(R.id.achievementslist2);

		// Each SistemaTesto call styles a comma-separated list of view ids with one font and a dip
		// size, which is doubled on tablets.
		testi = "leveltext,bestscoretext,matchestext";
		SistemaTesto(testi, "regularbold", 22, v);

		testi = "levelvalue,bestscorevalue,matchesvalue";

		SistemaTesto(testi, "regular", 22, v);

		testi = "ach1title,ach2title,ach3title,ach4title,ach5title,ach6title,ach7title,ach8title";

		SistemaTesto(testi, "regular", 10, v);
		
		testi = "ach1value,ach2value,ach3value,ach4value,ach5value,ach6value,ach7value,ach8value";

		SistemaTesto(testi, "bold", 16, v);

		testi = "achievements";

		SistemaTesto(testi, "bold", 18, v);

		testi = "halloffametext";

		SistemaTesto(testi, "regular", 18, v);

		testi = "usernameText";

		SistemaTesto(testi, "regularbold", 20, v);

		testi = "changeProfilePicText,noAchievements";

		SistemaTesto(testi, "regular", 14, v);

		testi = "levelpic,bestscorepic,matchespic";

		// Icons are a twelfth of the screen height; for example, a height of 1920 px gives 160 px
		// icons.
		SistemaImmagine(testi, height / 12, v);

		prefs = getActivity().getSharedPreferences("preferences",
				Activity.MODE_PRIVATE);
		// 0 and "" are the defaults when nothing is stored; they are sent to the server and used
		// in the picture file name as they are.
		userid = prefs.getInt("userid", 0);
		username = prefs.getString("username", "");

		usernameText.setText(username);

		pic.setOnClickListener(new View.OnClickListener() {

			// The chooser's result comes back to onActivityResult under PICK_FROM_CAMERA, which
			// goes on to cropping.
			public void onClick(View v) {

				// grab an image from gallery
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(
						Intent.createChooser(intent, "Select Contact Image"), PICK_FROM_CAMERA);
			}
		});

		// Server-side picture name; for example, id 7 and name "big player" give 7_big_player.png.
		// UpdateImage uses the same name as the upload target.
		imagefilename = String.valueOf(userid) + "_" + username.replace(" ", "_") + ".png";
		// Picasso loads the picture asynchronously, crops it to a circle, and shows the anonymous
		// drawable if loading fails.
		Picasso.with(v.getContext()).load(
				"http://" + (offline ? "192.168.56.1:81" : "www.app-server.example") + "/100/app/images/" + imagefilename)
				.transform(new CircleTransform()).error(R.drawable.anonymous).into(pic);
		
		// Only the height is set here; the width comes from the layout.
		pic.getLayoutParams().height = height / 5;
		
		Log.d("Cento!", "" + offline);

		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// In offline mode the fetch runs even when no active network exists.
		if ((cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo()
				.isConnectedOrConnecting())
				|| offline)
			GetStatsNew(v, width, height);
		else
			Toast.makeText(getActivity().getApplicationContext(),
					"No internet connection!", Toast.LENGTH_LONG).show();

		// change layout system
		ScrollView sv = (ScrollView) getActivity().findViewById(R.id.LayoutFragment);
		// These views are looked up in the host activity's view tree, not in this fragment's
		// inflated view.
		LinearLayout ll = (LinearLayout) getActivity().findViewById(R.id.theFragment);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// A value of 0 switches CENTER_VERTICAL off for the scroll view, and the container gets
		// 100 px of bottom padding.
		params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
		sv.setLayoutParams(params);
		ll.setPadding(0, 0, 0, 100);

		return v;
	}

	/**
	 * Uploads the cached crop in the background through HttpUploader, passing the cache path, the
	 * server file name and the two flags as text. Nothing is uploaded when imageUri is null.
	 */
	class UpdateImage extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Uploads the cropped profile picture
		 * */
		protected String doInBackground(String... args) {

			HttpUploader up = new HttpUploader();

			if (debug)
				Log.d(getString(R.string.app_name), "["
						+ getClass().getSimpleName() + "] imageuri "
						+ imageUri);

			if (debug)
				Log.d(getString(R.string.app_name), "["
						+ getClass().getSimpleName() + "] imagefilename "
						+ imagefilename);

			Log.d("Cento!", "" + (imageUri != null));
			

			if (imageUri != null) {

				// Arguments are passed as strings, so the Boolean flags go as "true" or "false".
				up.execute(
						getActivity().getApplicationContext().getCacheDir() + "/imageprofile.png",
						imagefilename,
						offline.toString(),
						debug.toString()
						);
				Log.d("Cento!", ".. e qui ci sono yesssss!!!");


			}

			Log.d("Cento!", ".. CAPONE!!!");
			return null;
		}

		protected void onPostExecute(String file_url) {

		}

	}

	/**
	 * Bitmap taken from the crop result's "data" extra.
	 */
	Bitmap photo;

	/**
	 * Acts only on RESULT_OK, so a cancelled pick or crop changes nothing. A gallery pick stores
	 * the returned Uri and starts cropping. A crop result is written as PNG to the cache,
	 * uploaded, and shown at once from the local file.
	 */
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent imageReturnedIntent) {
		if (resultCode == Activity.RESULT_OK) {
			if (debug)
				Log.d(getString(R.string.app_name), "["
						+ getClass().getSimpleName() + "] OnActivityResult "
						+ imageReturnedIntent.getData());

			super.onActivityResult(requestCode, resultCode,
					imageReturnedIntent);
			if (debug)
				Log.d(getString(R.string.app_name), "["
						+ getClass().getSimpleName() + "] OnActivityResult "
						+ imageReturnedIntent.getData());

			switch (requestCode) {
			case PICK_FROM_CAMERA:
				if (debug)
					Log.d(getString(R.string.app_name), "["
							+ getClass().getSimpleName()
							+ "] PICK_FROM_CAMERA");

				// doCrop reads this field, so it must be set before the call.
				imageUri = imageReturnedIntent.getData();

				doCrop();

				break;

			case CROP_FROM_CAMERA:
				Bundle extras = imageReturnedIntent.getExtras();
				if (debug)
					Log.d(getString(R.string.app_name), "["
							+ getClass().getSimpleName()
							+ "] CROP_FROM_CAMERA: "
							+ getActivity().getApplicationContext().getCacheDir()
							+ "/imageprofile.png");

				// create a file to write bitmap data
				if (extras != null) {
					// The bitmap is in the extras because doCrop asks for "return-data"; with no
					// extras, nothing is saved or shown.
					photo = extras.getParcelable("data");

					FileOutputStream out = null;

					try {
						out = new FileOutputStream(getActivity().getApplicationContext().getCacheDir() + "/imageprofile.png");
						// PNG is lossless, so the quality value 100 has no effect.
						photo.compress(Bitmap.CompressFormat.PNG, 100, out);

						UpdateImage ui = new UpdateImage();
						ui.execute();

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						try {
							if (out != null) {
								out.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// Picasso reads the local file, so the picture updates without waiting for the
					// upload.
					Picasso.with(getActivity()).load(new File(getActivity().getApplicationContext().getCacheDir() + "/imageprofile.png"))
					.transform(new CircleTransform())
					.error(R.drawable.anonymous).into(pic);
				}

				break;

			case PICK_FROM_FILE:
				if (debug)
					Log.d(getString(R.string.app_name), "["
							+ getClass().getSimpleName()
							+ "] PICKFROMFILE");

				doCrop();

				break;
			}
		}
	}

	/**
	 * Looks up activities that handle the crop action for images. With none, it shows a toast;
	 * with exactly one, it starts that one directly; with several, it lets the user choose from a
	 * dialog. Each request asks for a square 256 x 256 bitmap in the result extras, which
	 * onActivityResult reads under CROP_FROM_CAMERA.
	 */
	public void doCrop() {
		final ArrayList<CropOption> cropOptions = new ArrayList<CropOption>();

		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setType("image/*");

		List<ResolveInfo> list = getActivity().getPackageManager()
				.queryIntentActivities(intent, 0);

		int size = list.size();
		if (debug)
			Log.d(getString(R.string.app_name), "["
					+ getClass().getSimpleName() + "] Size: " + size);

		if (size == 0) {
			Toast.makeText(getActivity().getApplicationContext(),
					"Can not find image crop app", Toast.LENGTH_SHORT).show();
			return;
		} else {
			intent.setData(imageUri);

			// The 1:1 aspect ratio and 256 px output give a square crop, and return-data makes the
			// bitmap come back in the extras.
			intent.putExtra("outputX", 256);
			intent.putExtra("outputY", 256);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);

			if (size == 1) {
				// A copy of the intent pinned to the single match, so no system chooser appears.
				Intent i = new Intent(intent);
				ResolveInfo res = list.get(0);

				i.setComponent(new ComponentName(res.activityInfo.packageName,
						res.activityInfo.name));

				if (debug)
					Log.d(getString(R.string.app_name), "["
							+ getClass().getSimpleName()
							+ "] prima di StartActivity");
				startActivityForResult(i, CROP_FROM_CAMERA);

			} else {
				// Each option carries its own copy of the intent pinned to one app, labelled with
				// that app's name and icon for the adapter.
				for (ResolveInfo res : list) {
					final CropOption co = new CropOption();

					co.title = getActivity().getPackageManager()
							.getApplicationLabel(res.activityInfo.applicationInfo);
					co.icon = getActivity().getPackageManager()
							.getApplicationIcon(res.activityInfo.applicationInfo);
					co.appIntent = new Intent(intent);

					co.appIntent.setComponent(new ComponentName(
							res.activityInfo.packageName,
							res.activityInfo.name));

					cropOptions.add(co);
				}

				CropOptionAdapter adapter = new CropOptionAdapter(getActivity()
						.getApplicationContext(), cropOptions);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle("Choose Crop App");
				builder.setAdapter(adapter,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								// item is the tapped row, which follows the order of cropOptions.
								startActivityForResult(
										cropOptions.get(item).appIntent,
										CROP_FROM_CAMERA);
							}
						});

				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {

						// the picked picture is the user's own: it stays
						imageUri = null;
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	/**
	 * Set by the gallery result and read by doCrop and UpdateImage; cancelling the crop chooser
	 * sets it to null.
	 */
	public Uri imageUri;

	/**
	 * Returns the Uri's path component as it is, with no content-resolver lookup.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		return contentUri.getPath();
	}

	/**
	 * Applies one font and size to each view named in the comma-separated testi. fonttype
	 * "regular" or "bold" picks that face, and any other value falls to the regular-bold face.
	 * Sizes are in dip and doubled when the screen layout is large or bigger; for example, 22
	 * becomes 44.
	 */
	public void SistemaTesto(String testi, String fonttype, int fontsize,
			View v) {
		float density = getResources().getDisplayMetrics().density;
		int resID;
		// Size classes are ordered numbers, so >= LARGE covers both large and xlarge screens.
		boolean isTablet = (this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

		String[] separated = testi.split(",");
		for (String campo : separated) {
			resID = getResources().getIdentifier(campo, "id",
					getActivity().getPackageName());
			testogenerico = (TextView) v.findViewById(resID);

			if (fonttype == "regular")
				testogenerico.setTypeface(myTypefaceRegular);
			else if (fonttype == "bold")
				testogenerico.setTypeface(myTypefaceBold);
			else
				testogenerico.setTypeface(myTypefaceRegularBold);

			// tablets get double-sized text
			testogenerico.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isTablet ? fontsize * 2
					: fontsize);

		}
	}

	/**
	 * Scratch reference that SistemaTesto reuses for each view it styles.
	 */
	public TextView testogenerico;

	/**
	 * Sets each named image view to a square of imagesize by imagesize pixels.
	 */
	public void SistemaImmagine(String immagini, int imagesize, View v) {

		int resID;

		String[] separated = immagini.split(",");
		for (String campo : separated) {
			resID = getResources().getIdentifier(campo, "id",
					getActivity().getPackageName());

			immaginegenerica = (ImageView) v.findViewById(resID);

			immaginegenerica.getLayoutParams().height = imagesize;
			immaginegenerica.getLayoutParams().width = imagesize;

		}

	}

	/**
	 * Sets each named layout's height to height times the raw screen size class; for example, 50
	 * on a large screen (class 3) gives 150.
	 */
	public void SistemaBox(String testi, int height, View v) {
		screensize = this.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;

		int resID;

		String[] separated = testi.split(",");
		for (String campo : separated) {
			resID = getResources().getIdentifier(campo, "id",
					getActivity().getPackageName());

			llgenerico = (LinearLayout) v.findViewById(resID);

			llgenerico.getLayoutParams().height = height * screensize;

		}
	}
}
