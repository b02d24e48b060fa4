/*
 * Main menu screen that hosts fragments in R.id.theFragment and links to other screens and web
 * pages. onCreate picks the first fragment from the "Fragment" intent extra and loads banner and
 * interstitial ads unless noads is set. It then reads player data from the "preferences" file and
 * sizes the profile and tournament images from the display size. When the stored "check" date is
 * on or before the date twenty days ago, the Check task reports device and version data to the
 * server, saves the new check date and may open Upgrade. Menu methods push fragments onto the back
 * stack, and onBackPressed pops them before finishing.
 */
package it.bravetro.cento;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Start extends Activity {

    /**
     * The first transaction, which is committed without addToBackStack.
     */
    public FragmentTransaction tx;
    RelativeLayout buttonarea;
    /**
     * Only the screen-size bits of screenLayout; set only when a version check is due.
     */
    int screensize;
    int densityDpi;
    /**
     * Written by Check from the server's reply; 1 opens Upgrade.
     */
    public int update;
    public Boolean debug;
    Typeface myTypefaceBold;
    Typeface myTypefaceRegular;
    ImageView immaginegenerica;
    TextView testogenerico;
    Button bottonegenerico;
    String version;
    ViewGroup.MarginLayoutParams params;

    // Metriche del dispositivo
    int width, height;

    // AdMob
    private InterstitialAd interstitial;
    /**
     * The last check date saved by Check, in yyyy-MM-dd form, or "" if none has been stored.
     */
    String check;
    /**
     * The date twenty days before today, in the same yyyy-MM-dd form, so the two strings can be
     * compared directly.
     */
    String checkdate;
    SharedPreferences prefs;
    /**
     * Built only when a check is due, just before Check runs.
     */
    String url_general_check;
    /**
     * Controls whether ads are loaded and whether "noads" is added to the store package id.
     */
    public Boolean noads;
    public Boolean offline;
    int mode; //istanza per conoscere la modalità di gioco corrente
    int userid;
    String username;

    // Parser
    JSONParser jsonParser = new JSONParser();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // Quale Fragment caricare, passato dall'Intent
        int iSet = getIntent().getIntExtra("Fragment", 0);

        // Semplice transazione che per default fa partire il fragment Home ma può essere flessibile se cambia da dove mi chiamano
        tx = getFragmentManager().beginTransaction();
        // 1 shows Stats and 2 shows Tournament; 0 or a missing extra shows Home; any other value
        // adds no fragment.
        if (iSet != 0) {
            switch (iSet) {
                case 1:
                    tx.replace(R.id.theFragment, new Stats(), "STATS");
                    break;
                case 2:
                    tx.replace(R.id.theFragment, new Tournament(), "TOURNAMENT");
                    break;
            }
        } else {
            tx.replace(R.id.theFragment, new Home(), "HOME");
        }
        // Not added to the back stack, so Back on this first fragment finishes the activity.
        tx.commit();



        // Check online or offline
        offline = Boolean.valueOf(getResources().getString(R.string.offline));
        debug = Boolean.valueOf(getResources().getString(R.string.debug));
        noads = Boolean.valueOf(getResources().getString(R.string.noads));
        version = getResources().getString(R.string.versionName);

        // Se la versione deve avere la pubblicita inizalizzo i controlli della stessa
        if (!noads) {
            AdView mAdView = (AdView) findViewById(R.id.adView);
            // The interstitial exists only when ads are enabled; displayInterstitial depends on
            // it.
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest); // Carico il banner
            interstitial.loadAd(adRequest); // Carico un pubblicita tutto schermo

            // Inizio controlli interstitial
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The ad is shown as soon as it finishes loading.
                    displayInterstitial(); // Se l'ad é stata caricato la visualizzo
                }
            });
            // Fine controlli interstitial
        }

        // Data di oggi di 20 giorni fa
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        // Calendar rolls back across month and year boundaries as needed before the date is
        // formatted.
        cal.add(Calendar.DATE, -20);
        checkdate = df.format(cal.getTime());

        myTypefaceRegular = Typeface.createFromAsset(getAssets(), "Chunkfive.otf");

        // Shared preferences
        prefs = getSharedPreferences("preferences", MODE_PRIVATE); //Prendo le shared preferences
        mode = prefs.getInt("playMode", 0); // Salva il tipo di gioco che si vuole fare
        userid = prefs.getInt("userid", 0); // Salvo lo userid
        username = prefs.getString("username", ""); // Salvo lo username
        check = prefs.getString("check", ""); // prendo l'ultimo check effettuato

        // Prende metriche del device
        Display disp = getWindowManager().getDefaultDisplay();
        width = disp.getWidth();
        height = disp.getHeight();

        // Check delle versione
        if (check.compareTo(checkdate) <= 0) {
            // Zero-padded yyyy-MM-dd strings sort in date order; an empty stored check compares as
            // less than any date, so the first launch always runs the check.
            if (debug) Log.d(getString(R.string.app_name), "[" + getClass().getSimpleName() + "] Need check update!!  " + checkdate);
            url_general_check = "http://" + (offline ? "192.168.56.1:81" : "www.puzzlegame.example") + "/100/app/40/general_check.php";
            screensize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // density times 160 gives dots per inch, for example 2.0 becomes 320.
            densityDpi = (int)(metrics.density * DisplayMetrics.DENSITY_DEFAULT);
            // Runs in the background; everything it sends has already been set above.
            new Check().execute();
        }

        // Integer division throughout; for a 1080 by 1920 display, totalpadding is 216 and
        // totalbuttons is 10*4+108=148. heightonlyslider is then 1920-432-148=1340, a value that
        // is only logged.
        int totalpadding = width / 5;
        int totalbuttons = (width / 100 * 4) + (width / 10);
        int heightonlyslider = height - (totalpadding*2) - totalbuttons;

        if (debug) Log.d(getString(R.string.app_name), "[" + getClass().getSimpleName() + "] " + (height - ((height - (height / 10) - width) / 2 * 3)));

        if (debug) Log.d(getString(R.string.app_name), "[" + getClass().getSimpleName() + "] height: " + height + " - width: " + width);

        if (debug) Log.d(getString(R.string.app_name), "[" + getClass().getSimpleName() + "] " + "http://" + (offline ? "192.168.56.1:81" : "www.puzzlegame.example") + "/100/app/images/" + userid + "_" + username + ".png");

        ImageView icon = (ImageView)findViewById(R.id.icon);
        ImageView profilepic = (ImageView)findViewById(R.id.profilepic);
        ImageView tournamentpic = (ImageView)findViewById(R.id.tournamentpic);
        // The picture URL is built from the userid and username. It is cropped to a circle, scaled
        // to a totalpadding square, and falls back to the anonymous drawable if loading fails.
        Picasso.with(this).load("http://" + (offline ? "192.168.56.1:81" : "www.puzzlegame.example") + "/100/app/images/" + userid + "_" + username + ".png")
                .transform(new CircleTransform())
                .resize(totalpadding, totalpadding).error(R.drawable.anonymous)
                .into(profilepic);

        // The side is (height - height/10 - width)/2; for 1920 by 1080 that is (1920-192-1080)/2 =
        // 324 pixels.
        icon.getLayoutParams().height = (height - (height / 10) - width) / 2;
        icon.getLayoutParams().width = (height - (height / 10) - width) / 2;

        // Both pictures become squares one fifth of the screen width on each side.
        profilepic.getLayoutParams().height = totalpadding;
        profilepic.getLayoutParams().width = totalpadding;
        tournamentpic.getLayoutParams().height = totalpadding;
        tournamentpic.getLayoutParams().width = totalpadding;

        profilepic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goToStats(v);
            }
        });

        tournamentpic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goToTournament(v);
            }
        });

        if (debug) Log.d(getString(R.string.app_name), "[" + getClass().getSimpleName() + "] " + heightonlyslider);

    }

    public void displayInterstitial() {
        // Checks isLoaded again before showing, so a call with no ad ready does nothing.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    public void goToTournament(View v) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the offline flag set, the network test is bypassed and the fragment always opens;
        // otherwise, with no connection, only a toast is shown.
        if ((cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting()) || offline) {
            FragmentTransaction FT = getFragmentManager().beginTransaction();
            FT.replace(R.id.theFragment, new Tournament(), "TOURNAMENT");
            // Added to the back stack so Back returns to the previous fragment.
            FT.addToBackStack("fragmentTournament");
            FT.commit();
        } else Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkconnection), Toast.LENGTH_SHORT).show();

    }

    public void goToStats(View v) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if ((cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting()) || offline) {
            FragmentTransaction FT = getFragmentManager().beginTransaction();
            FT.replace(R.id.theFragment, new Stats(), "STATS");
            FT.addToBackStack("fragmentStats");
            FT.commit();
        } else Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkconnection), Toast.LENGTH_SHORT).show();

    }

    public void goToInstructions(View v) {
        // Unlike Stats and Tournament, this fragment opens without a network check.
        FragmentTransaction FT = getFragmentManager().beginTransaction();
        FT.replace(R.id.theFragment, new Instructions(), "INSTRUCTIONS");
        FT.addToBackStack("fragmentInstructions");
        FT.commit();
    }

    public void goToInfo(View v) {
        FragmentTransaction FT = getFragmentManager().beginTransaction();
        FT.replace(R.id.theFragment, new Info(), "INFO");
        FT.addToBackStack("fragmentInfo");
        FT.commit();
    }

    public void goToPlayStore(View v) {
        Intent browserIntent = new Intent();
        browserIntent.setAction(Intent.ACTION_VIEW);
        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        // With noads set, "noads" is appended to the package id so the store page of the ad-free
        // build opens.
        browserIntent.setData(Uri.parse("http://play.google.com/store/apps/details?id=it.bravetro.cento" + ((noads) ? "noads" : "") + "&hl=en"));
        startActivity(browserIntent);
    }

    public void goToFacebook(View v) {
        Intent browserIntent = new Intent();
        browserIntent.setAction(Intent.ACTION_VIEW);
        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Opened as a browsable VIEW intent, so the system picks the handler.
        browserIntent.setData(Uri.parse("http://www.facebook.com/examplepuzzlepage"));
        startActivity(browserIntent);
    }

    public void goToYoutube(View v) {
        Intent browserIntent = new Intent();
        browserIntent.setAction(Intent.ACTION_VIEW);
        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Opened as a browsable VIEW intent, like the other link buttons.
        browserIntent.setData(Uri.parse("https://video.example/puzzle100"));
        startActivity(browserIntent);
    }

    public void goToPoll(View v) {
        Intent browserIntent = new Intent();
        browserIntent.setAction(Intent.ACTION_VIEW);
        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Opened as a browsable VIEW intent, like the other link buttons.
        browserIntent.setData(Uri.parse("http://www.puzzlegame.example/100/how-did-you-hear-about-100-puzzle-game/"));
        startActivity(browserIntent);
    }

    public void gotoGame(View v) {
        Intent iSet = new Intent(getBaseContext(), MainActivity.class);
        SharedPreferences.Editor editor = prefs.edit();
        // Saved before MainActivity starts; onCreate reads the same "playMode" key into mode.
        editor.putInt("playMode", 2);
        editor.commit();
        startActivity(iSet);
    }

    public void shareOnFB(View v) {
        // Goes through the system share chooser with plain text, so the user can pick any target;
        // the link follows the same noads rule as goToPlayStore.
        String shareBody = getResources().getString(R.string.download) + " Google Play Store https://play.google.com/store/apps/details?id=it.bravetro.cento" + ((noads) ? "noads" : "") + "&hl=en";
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.play100));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    @Override public void onBackPressed() {
        // Each Back press pops one fragment; once only the first fragment is left, the activity
        // finishes.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /**
     * Runs the version and device check; doInBackground executes on a worker thread, and the
     * result string is not used.
     */
    class Check extends AsyncTask<String, String, String> {

        //Prima dell'attività
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            Log.d("Cento!", "Si parte ...");

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userid", String.valueOf(userid)));
            params.add(new BasicNameValuePair("screensize", String.valueOf(screensize)));
            params.add(new BasicNameValuePair("resolution", width + "x" + height));
            params.add(new BasicNameValuePair("dpi", String.valueOf(densityDpi)));
            params.add(new BasicNameValuePair("version", version));
            // Sends the stored last check date, "" the first time, and not checkdate.
            params.add(new BasicNameValuePair("checkdate", check));

            // getting JSON Object
            JSONObject json = jsonParser.makeHttpRequest(url_general_check, "GET", params);

            if (debug) Log.d(getString(R.string.app_name), "[" + getClass().getSimpleName() + "] ecco " + url_general_check);

            Log.d("Cento!", json.toString());

            try {
                int success = json.getInt("success");
                // Only success 1 saves the server's "check" value, which becomes the date compared
                // against checkdate on later launches.
                if (success == 1) {
                    SharedPreferences prefs = getSharedPreferences("preferences", MODE_PRIVATE); //Prendo le shared preferences
                    SharedPreferences.Editor editor = prefs.edit(); //preferences editor
                    editor.putString("check", json.getString("check"));
                    editor.commit(); //salva il commit
                }
                // Read whether or not success was 1; if the key is missing, the catch below runs
                // after any check date has already been committed.
                update = json.getInt("update");
                if (update == 1) {
                    startActivity(new Intent(getBaseContext(), Upgrade.class));
                }
            } catch (JSONException e) {
                e.printStackTrace(); // Condizione di errore
            }

            return null;
        }

        protected void onPostExecute(String result) {
        }
    }
}
