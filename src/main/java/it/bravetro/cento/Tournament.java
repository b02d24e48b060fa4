/*
 * Shows a tournament screen: a fragment that fetches the current leaderboard and the remaining
 * time from a server, fills a fixed set of scorer rows and runs a countdown. onCreateView styles
 * the static labels and then calls GetStatsNew. GetStatsNew makes the HTTP request on a worker
 * thread and stores the parsed results in fields, which a UI-thread runnable reads afterwards.
 * That runnable splits the semicolon-separated scorer list into SCORERS and finds each row's views
 * by building ids such as scorer1 or position1 and looking them up by name. It then starts
 * MyCountDownTimer, whose ticks write the day, hour, minute and second labels; the Sistema helpers
 * apply fonts and sizes to views named in comma-separated id lists.
 */
package it.bravetro.cento;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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

public class Tournament extends Fragment {

    /**
     * Built in onCreateView from the offline flag, which picks a local or a remote host; it is
     * static, so every instance shares the last value set.
     */
    private static String url_get_tournament = "";

    /**
     * Both flags are read from string resources on each onCreateView; Boolean.valueOf gives true
     * only for the text true in any case, and false for anything else.
     */
    public static Boolean debug;
    public static Boolean offline;
    JSONParser jsonParser = new JSONParser();

    ///////////// Dichiarazioni
    public TextView noBestScorer;
    public ImageView immaginegenerica;
    public TextView testogenerico;
    public StringTokenizer st;
    public SharedPreferences prefs;
    public String testi, testibold, image, top10scorers;
    public int success, userid;
    public String username;
    /**
     * Static lists, so they are shared by all instances of the fragment.
     */
    public static List<String> PLAYERS = new ArrayList<String>();
    public static List<String> SCORERS = new ArrayList<String>();
    public LinearLayout linearLayout, top10Player, top10Scorer, t10s;
    public TextView textView, top10ScorerText, tvgiorni, tvore, tvminuti, tvsecondi, tvdays, countdown;
    public RelativeLayout statsRL;
    public LinearLayout llgenerico;
    /**
     * Seconds left in the tournament as sent by the server; the timer multiplies it by 1000.
     */
    public int timetotheend;
    public long startTime;
    /**
     * Tick period in milliseconds, so the countdown labels refresh once a second.
     */
    public final long interval = 1 * 1000;
    public CountDownTimer countDownTimer;
    public String giorni, ore, minuti, secondi;
    public int screensize, densityDpi;
    public ImageView imageView;
    public ProgressDialog pDialog;
    String[] players;

    public Typeface myTypefaceBold;
    public Typeface myTypefaceRegular;
    public Typeface myTypefaceRegularBold;

    /**
     * True only when there is an active network and it is connected or connecting; false when no
     * network is active.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        offline = Boolean.valueOf(getResources().getString(R.string.offline));
        debug = Boolean.valueOf(getResources().getString(R.string.debug));

        // The request URL depends on offline, so it has to be built after the flag is read and
        // before GetStatsNew runs.
        url_get_tournament = "http://" + (offline ? "192.168.57.1:81" : "www.app-server.example") + "/100/app/42/get_tournament.php";

        if (debug) {
            Log.d(getString(R.string.app_name), "[" + this.getClass().getSimpleName() + "] offline " + offline);
        }

        // Replaces the thread policy with one that permits every operation, so StrictMode reports
        // nothing for this thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // attachToRoot is false because the fragment framework adds the returned view itself.
        View v = inflater.inflate(R.layout.fragment_tournament, container, false);

        //////////////////// Font
        myTypefaceBold = Typeface.createFromAsset(getActivity().getAssets(), "Chunkfive.otf");
        myTypefaceRegular = Typeface.createFromAsset(getActivity().getAssets(), "Asap-Regular.otf");
        myTypefaceRegularBold = Typeface.createFromAsset(getActivity().getAssets(), "Asap-Bold.otf");
        //////////////////// end of Font

        //////////////////// Screensize
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        // Raw pixel sizes of the default display; rows, images and boxes below are sized as
        // fractions of these.
        int width = display.getWidth();
        int height = display.getHeight();
        //////////////////// end of screen size

        statsRL = (RelativeLayout) v.findViewById(R.id.statsRL);
        noBestScorer = (TextView) v.findViewById(R.id.noBestScorer);
        noBestScorer.setTypeface(myTypefaceRegular);
        //////////////////// Connessione al file Preferences
        prefs = getActivity().getSharedPreferences("preferences", getActivity().MODE_PRIVATE);
        userid = prefs.getInt("userid", 0);
        username = prefs.getString("username", "");
        //////////////////// End of Preferences

        tvgiorni = (TextView) v.findViewById(R.id.giorni);
        tvore = (TextView) v.findViewById(R.id.ore);
        tvminuti = (TextView) v.findViewById(R.id.minuti);
        tvsecondi = (TextView) v.findViewById(R.id.secondi);

        top10ScorerText = (TextView) v.findViewById(R.id.top10ScorerText);
        // The header is a twentieth of the screen height, 96 px on a 1920 px screen.
        top10ScorerText.getLayoutParams().height = height / 20;

        // Each call looks up the listed ids by name, so every name here has to match an id in
        // fragment_tournament.
        testi = "top10ScorerText";
        SistemaTesto(testi, "bold", 18, v);
        testi = "giorni,ore,minuti,secondi";
        SistemaTesto(testi, "bold", 16, v);
        testi = "timetotheend,days,hours,minutes,seconds";
        SistemaTesto(testi, "regular", 16, v);
        testi = "top10ScorerTextTip";
        SistemaTesto(testi, "regular", 14, v);

        testi = "giorni,ore,minuti,secondi";
        // Boxes for the countdown digits: on a 1080 px wide screen width / 16 is 67, so each box
        // is 77 px wide and 67 px high.
        SistemaBox(testi, (width / 16) + 10, width / 16, v);
        Log.d("Cento!", "" + offline);
        ///////////////// connected to the internet?
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The fetch also runs with no network when offline is set, since the request then goes to
        // a local host.
        if ((cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting()) || offline) {
            //////////////////// GetMyStats
            GetStatsNew(v, width, height);
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "No internet connection!", Toast.LENGTH_LONG).show();
        }

        // These views are looked up on the activity, not on v, so they must already be in the
        // activity's layout; the bottom padding of 100 is in pixels.
        ScrollView sv = (ScrollView) getActivity().findViewById(R.id.LayoutFragment);
        LinearLayout ll = (LinearLayout) getActivity().findViewById(R.id.theFragment);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        sv.setLayoutParams(params);
        ll.setPadding(0, 0, 0, 100);

        return v;

    }

    /**
     * Returns true as soon as the worker thread starts, before any result is known; the outcome
     * shows only through the UI updates or the toast.
     */
    public boolean GetStatsNew(final View v, final int width, final int height) {

        // The dialog is cancelable so the user can close it. Otherwise it is dismissed once the
        // response, or the error message, has been queued for display.
        final ProgressDialog ringProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.waiting), true);
        ringProgressDialog.setCancelable(true);

        new Thread(new Runnable() {
            public void run() {
                // The request runs on this worker thread, with the user id and name as GET
                // parameters.
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                params.add(new BasicNameValuePair("userid", String.valueOf(userid)));
                params.add(new BasicNameValuePair("username", username));

                JSONObject json = jsonParser.makeHttpRequest(
                        url_get_tournament, "GET", params);
                if (debug)
                    Log.d(getString(R.string.app_name), "[" + this.getClass().getSimpleName() + "] ecco");
                if (debug)
                    Log.d(getString(R.string.app_name), "[" + this.getClass().getSimpleName() + "]" + json.toString());

                try {
                    if (debug)
                        Log.d(getString(R.string.app_name), "[" + this.getClass().getSimpleName() + "] ecco");
                    success = json.getInt("success");
                    if (debug)
                        Log.d(getString(R.string.app_name), "[" + this.getClass().getSimpleName() + "] ecco " + success + "!");

                    // A non-1 result reads nothing more and shows the error below.
                    if (success == 1) {
                        // bestscorers is a semicolon-separated list and timetotheend a count of
                        // seconds; both are stored in fields here and read only by the UI runnable
                        // below.
                        top10scorers = json.getString("bestscorers");
                        timetotheend = json.getInt("timetotheend");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (debug)
                        Log.d(getString(R.string.app_name), "[" + this.getClass().getSimpleName() + "] vad");
                }
                // The fragment has left its activity: nothing to show.
                if (getActivity() == null)
                    return;
                // Views may only be touched on the UI thread, so the parsed fields are handed over
                // through runOnUiThread.
                if (success == 1) {
                    getActivity().runOnUiThread(new Runnable() {

                        public void run() {

                            StringTokenizer scorersTokenizer = new StringTokenizer(top10scorers, ";");

                            // Cleared first because SCORERS is static and would otherwise keep the
                            // entries of the previous load.
                            SCORERS.clear();
                            // One entry is read per semicolon:
                            // "x_ann,120,true,false;y_bob,90,false,true;" splits into three parts,
                            // so two entries are read, while an empty string splits into one part
                            // and gives none.
                            for (int i = 1; i <= top10scorers.split(";", -1).length - 1; i++) {
                                String scorer = scorersTokenizer.nextToken();
                                SCORERS.add(scorer);
                            }
                            String total = "";
                            String halloffame = "";

                            // noBestScorer stays visible only when no entry was read.
                            if (SCORERS.size() > 0)
                                noBestScorer.setVisibility(View.GONE);

                            int resID;

                            testi = "";
                            testibold = "";

                            for (int i = 0; i < SCORERS.size(); i++) {

                                // Each entry holds four comma-separated fields in this order:
                                // image name, total, whether a picture exists, and the
                                // hall-of-fame flag.
                                st = new StringTokenizer(SCORERS.get(i), ",");

                                image = st.nextToken();
                                total = st.nextToken();
                                String exists = st.nextToken();
                                halloffame = st.nextToken();

                                // The image name is split on underscores and its second part is
                                // shown as the player's name, so x_ann shows ann; every image name
                                // therefore needs an underscore.
                                String[] arrOfStr = image.split("_");

                                // Statistiche
                                String id = "scorer" + (i + 1);
                                Log.d("100!", "Intent image: " + image + " - username = " + username);
                                resID = getResources().getIdentifier(id, "id", getActivity().getPackageName());
                                linearLayout = (LinearLayout) v.findViewById(resID);
                                linearLayout.setVisibility(View.VISIBLE);
                                // The listener does not use the loop index: it reads the text of
                                // the clicked row's fourth child and opens RankPlayerStats with
                                // that text as the USER extra.
                                linearLayout.setOnClickListener(new View.OnClickListener() {
                                    @SuppressLint("LongLogTag")
                                    @Override
                                    public void onClick(View v) {
                                        Log.d("100!", "Get TAG: " + v.getId());

                                        // findViewById checks the view itself first, so this gives
                                        // back the clicked row.
                                        linearLayout = (LinearLayout) v.findViewById(v.getId());
                                        textView = (TextView) linearLayout.getChildAt(3);
                                        image = String.valueOf(textView.getText());
                                        Intent i = new Intent(getActivity().getBaseContext(), RankPlayerStats.class);
                                        i.putExtra("USER", image);
                                        startActivity(i);
                                    }
                                });

                                // Immagine
                                id = "imageScorer" + (i + 1);
                                resID = getResources().getIdentifier(id, "id", getActivity().getPackageName());
                                imageView = (ImageView) v.findViewById(resID);
                                // The picture named after the image field is loaded when exists
                                // reads true, and the generic icon otherwise; it is cut to a
                                // circle, and the anonymous drawable is shown if loading fails.
                                Picasso.with(v.getContext()).load("http://" + (offline ? "192.168.56.1:81" : "www.app-server.example") + "/100/app/images/" + (Boolean.valueOf(exists) ? image + ".png" : "iconuser.jpg")).transform(new CircleTransform()).error(R.drawable.anonymous).into(imageView);
                                // The avatar is a square one twelfth of the screen height, 160 px
                                // on a 1920 px screen; the crown below is half that, 80 px.
                                imageView.getLayoutParams().width = height / 12;
                                imageView.getLayoutParams().height = height / 12;

                                // Hall of Fame
                                id = "halloffameScorer" + (i + 1);
                                resID = getResources().getIdentifier(id, "id", getActivity().getPackageName());
                                imageView = (ImageView) v.findViewById(resID);
                                // The crown shows only when the hall-of-fame field reads true;
                                // otherwise the view is removed from the layout.
                                if (Boolean.valueOf(halloffame)) {
                                    Picasso.with(v.getContext()).load(R.drawable.crown_128).into(imageView);
                                    imageView.getLayoutParams().width = height / 24;
                                    imageView.getLayoutParams().height = height / 24;
                                } else
                                    imageView.setVisibility(View.GONE);

                                // Position
                                id = "position" + (i + 1);
                                // Ids are collected with a trailing comma, as in
                                // position1,position2,; String.split drops the trailing empty
                                // part, so SistemaTesto receives only real ids.
                                testibold = testibold + id + ",";
                                resID = getResources().getIdentifier(id, "id", getActivity().getPackageName());
                                textView = (TextView) v.findViewById(resID);
                                // The rank label is a square a twentieth of the screen height and
                                // shows the 1-based position.
                                textView.getLayoutParams().width = height / 20;
                                textView.getLayoutParams().height = height / 20;
                                textView.setText((i + 1) + "");

                                // Nome
                                id = "usernameScorer" + (i + 1);
                                testi = testi + id + ",";
                                resID = getResources().getIdentifier(id, "id", getActivity().getPackageName());
                                textView = (TextView) v.findViewById(resID);
                                textView.setText(arrOfStr[1]);
                                textView.setTypeface(myTypefaceRegular);
                                // linearLayout still holds this entry's row at this point, so the
                                // highlight lands on the logged-in user's row.
                                if (arrOfStr[1].equals(username))
                                    linearLayout.setBackgroundColor(Color.parseColor("#F4BA70"));

                                // Total
                                id = "totalScorer" + (i + 1);
                                testi = testi + id + ",";
                                resID = getResources().getIdentifier(id, "id", getActivity().getPackageName());
                                textView = (TextView) v.findViewById(resID);
                                textView.setText(total);
                                textView.setTypeface(myTypefaceRegular);
                                if (debug)
                                    Log.d(getString(R.string.app_name), "[" + this.getClass().getSimpleName() + "] http://" + (offline ? "192.168.56.1:81" : "www.app-server.example") + "/100/app/images/" + (Boolean.valueOf(exists) ? image + ".png" : "iconuser.jpg"));
                            }
                            if (debug)
                                Log.d(getString(R.string.app_name), "[" + this.getClass().getSimpleName() + "] " + testi);
                            // Styling is applied once, after the loop, with the id lists built
                            // above.
                            SistemaTesto(testi, "regular", 18, v);
                            SistemaTesto(testibold, "bold", 16, v);

                            // Timer
                            countDownTimer = new MyCountDownTimer(timetotheend * 1000L, interval);
                            countDownTimer.start();
                            // The stats block is shown only after a successful load.
                            statsRL.setVisibility(View.VISIBLE);

                        }
                    });
                    ringProgressDialog.dismiss();
                } else {
                    // a Toast needs the UI thread
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getActivity().getApplicationContext(), "Problems!", Toast.LENGTH_LONG).show();
                        }
                    });
                    ringProgressDialog.dismiss();
                }
            }
        }).start();
        return true;
    }// end GetStatsNew()

    /**
     * The countdown writes this view's labels, so it stops when the view goes; the next
     * onCreateView loads the week and starts a new one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    public void onBackPressed() {
        countDownTimer.cancel();
    }

    /**
     * Styles each view named in a comma-separated id list. Sizes are in dip and are doubled on
     * large screens and up, so 18 becomes 36. An empty list, as an empty week gives, styles nothing.
     */
    public void SistemaTesto(String testi, String fonttype, int fontsize, View v) {

        if (testi.isEmpty())
            return;

        int resID;
        float sc = getResources().getDisplayMetrics().density;
        boolean largeScreen = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        // densityDpi is set by SistemaBox, so calls made before it log 0.
        Log.d("Cento!", "...." + sc + " - " + densityDpi);
        String[] campi = testi.split(",");

        for (String campo : campi) {

            // Every listed name has to exist as an id inside v, since the view found by it is used
            // right away.
            resID = getResources().getIdentifier(campo, "id", getActivity().getPackageName());
            testogenerico = (TextView) v.findViewById(resID);

            // regular and bold each pick their own face; any other value gets the bold Asap face.
            if (fonttype == "regular")
                testogenerico.setTypeface(myTypefaceRegular);
            else if (fonttype == "bold")
                testogenerico.setTypeface(myTypefaceBold);
            else
                testogenerico.setTypeface(myTypefaceRegularBold);

            testogenerico.setTextSize(TypedValue.COMPLEX_UNIT_DIP, largeScreen ? fontsize * 2 : fontsize);
        }
    }

    /**
     * Sets each listed image view to a square of imagesize pixels.
     */
    public void SistemaImmagine(String immagini, int imagesize, View v) {

        int resID;
        String[] campi = immagini.split(",");

        for (String campo : campi) {

            resID = getResources().getIdentifier(campo, "id", getActivity().getPackageName());
            immaginegenerica = (ImageView) v.findViewById(resID);
            immaginegenerica.getLayoutParams().height = imagesize;
            immaginegenerica.getLayoutParams().width = imagesize;


        }
    }

    public void SistemaBox(String testi, int width, int height, View v) {

        float hh, ww;
        int resID;
        // The integer division happens before the float conversion, so 480 dpi gives 4 and 320 dpi
        // gives 2.
        float magnifico = (getResources().getDisplayMetrics().densityDpi / 120);
        float sc = getResources().getDisplayMetrics().density;
        // ww, hh and magnifico only feed the log; the boxes get width and height in raw pixels.
        ww = width / sc;
        hh = height / sc;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Stores density times 160 in the field, so a density of 3.0 gives 480.
        densityDpi = (int) (metrics.density * DisplayMetrics.DENSITY_DEFAULT);

        Log.d("Cento!", "...." + ww + " - " + hh + " - " + sc + " - " + densityDpi + " - " + magnifico);

        String[] campi = testi.split(",");
        for (String campo : campi) {

            resID = getResources().getIdentifier(campo, "id", getActivity().getPackageName());
            testogenerico = (TextView) v.findViewById(resID);
            testogenerico.getLayoutParams().width = width;
            testogenerico.getLayoutParams().height = height;

        }
    }

    /**
     * Ticks once per interval until the remaining time runs out; onFinish does nothing, so the
     * labels keep their last values.
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // The converted string is expected to hold four colon-separated fields: days, hours,
            // minutes and seconds, in that order. The int cast limits the input to about 24.8 days
            // of milliseconds.
            st = new StringTokenizer(Functions.convertMillisToDaysHoursMinutesSeconds((int) millisUntilFinished), ":");

            giorni = st.nextToken();
            ore = st.nextToken();
            minuti = st.nextToken();
            secondi = st.nextToken();

            if (giorni.equals("7"))
                giorni = "0";

            tvgiorni.setText(giorni);
            tvore.setText(ore);
            tvminuti.setText(minuti);
            tvsecondi.setText(secondi);
        }
    }

}
