/*
 * Shows a launch screen and, after a 1.5 second delay, decides which screen the player goes to
 * next. onCreate loads the stored identity from the "preferences" file. When no email is saved, it
 * collects the device's "com.google" account names that look like email addresses. A stored
 * username with firsttime not 1 goes straight to Start. Otherwise, when a network is available,
 * UserCheck asks the server on a worker thread, and the UI thread then opens SetUser if there is
 * still no username, or Start. With no network and no username, a dialog closes the screen.
 */
package it.bravetro.cento;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.util.Patterns;
import android.widget.ImageView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends Activity {

    /**
     * Read in onCreate and read again inside UserCheck, which writes the server's answer through
     * it so that Start later sees the same values.
     */
    public SharedPreferences prefs; //prefs
    /**
     * Filled only when no email was stored; passed to SetUser as the "EMAILS" extra and joined
     * into email by UserCheck when it holds more than one entry.
     */
    public ArrayList<String> emails = new ArrayList<String>();
    /**
     * Holds the stored email, the single account found, or, after UserCheck, a comma-joined list
     * of accounts.
     */
    public String email;
    public Boolean debug;
    /**
     * 0 is the default when no player id has been stored yet.
     */
    public int userid;
    public String username;
    public int success;
    public String token;
    /**
     * Stays 1 until a successful online first start writes 0, so later launches with a username
     * skip the server.
     */
    public int firsttime;
    public ImageView logo;
    public Boolean offline;

    //Parser
    JSONParser jsonParser = new JSONParser();
    /**
     * Assigned in onCreate before the delayed Runnable can call UserCheck, so UserCheck always
     * sees the built address.
     */
    private static String url_check_user = "";

    //Verifica se online o meno
    public boolean isOnline() {
        // A null active network counts as offline; a network that is still connecting counts as
        // online.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    protected void onPostExecute(String result){
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //STANDARD STUFF
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Boolean.valueOf gives true only for the text "true" in any letter case; any other
        // resource text gives false.
        offline = Boolean.valueOf(getResources().getString(R.string.offline));
        debug = Boolean.valueOf(getResources().getString(R.string.debug));

        //PRENDO I DATI DI URL PHP
        url_check_user = "http://" + (offline ? "192.168.57.1:81" : "www.puzzlegame.example") + "/100/app/41/check_user.php";
        logo = (ImageView) findViewById(R.id.logo);

        prefs = getSharedPreferences("preferences", MODE_PRIVATE); //Prendo le shared preferences
        // userid 0 and an empty username both mean that no player is known yet.
        userid = prefs.getInt("userid", 0);
        username = prefs.getString("username", "");
        email = prefs.getString("email", "");
        // The Firebase token is only the default, used when no token has been saved before.
        token = prefs.getString("token", FirebaseInstanceId.getInstance().getToken());
        firsttime = prefs.getInt("firsttime", 1);

        //LEGGO LE EMAIL
        if (email.matches("")){
            // Reached only when no email is stored, because matches("") is true only for the empty
            // string.
            if (debug) Log.d(getString(R.string.app_name), "[" + getClass().getSimpleName() + "] Non contiene email");
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(getBaseContext()).getAccountsByType("com.google");
            if (debug) Log.d(getString(R.string.app_name), "[" + getClass().getSimpleName() + "] Number of accounts: " + accounts.length);
            for (Account account : accounts) {
                // Account names that do not match the email pattern are skipped, so emails can end
                // up empty even with accounts present.
                if (emailPattern.matcher(account.name).matches()) {
                    emails.add(account.name);
                    if (debug) Log.d(getString(R.string.app_name), "[" + getClass().getSimpleName() + "] Trovata email: " + account.name);
                }
            }
        } else {
            if (debug) Log.d(getString(R.string.app_name), "[" + getClass().getSimpleName() + "] Contiene email: " + email);
        }

        if (debug) Log.d(getString(R.string.app_name), "[" + getClass().getSimpleName() + "] EMAILS: " + emails);

        // One candidate becomes the email directly; with two or more, UserCheck joins them; with
        // none, email keeps its stored value, possibly empty.
        if (emails.size()==1){
            email = emails.get(0); // Ho una sola email
        }

        // The Handler is created on the main thread, so the delayed Runnable runs there after 1500
        // ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Both a saved username and a completed first start are needed to skip the server;
                // a username with firsttime still 1 goes through UserCheck again.
                if (!username.matches("") && firsttime != 1) {
                    if (debug) Log.d(getString(R.string.app_name), "[" + getClass().getSimpleName() + "] 2° start");
                    Intent iSet = new Intent(getBaseContext(), Start.class); // Schermata principale
                    startActivity(iSet);
                } else {
                    // Nessuno user name o primo avvio
                    if (isOnline()) {
                        // ONLINE: la richiesta va su un altro thread, il resto torna sul thread principale
                        new Thread(new Runnable() {
                            public void run() {
                                // UserCheck blocks on network I/O, so it runs here; starting
                                // activities and writing preferences happen afterwards through
                                // runOnUiThread.
                                UserCheck();
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Reads the field that UserCheck replaces only when the
                                        // server answered success 1; on any other answer it keeps
                                        // its old value.
                                        if (username.matches("")) {
                                            // Non ho trovato lo username del tester - Devo scegliere io un nome
                                            Intent iSet= new Intent(getBaseContext(), SetUser.class);
                                            iSet.putExtra("EMAILS", emails);
                                            if (debug) Log.d(getString(R.string.app_name), "[" + getClass().getSimpleName() + "] EMAILS: " + emails);
                                            startActivity(iSet);
                                        } else {
                                            // TUTTO OK
                                            if (debug) Log.d(getString(R.string.app_name), "[" + getClass().getSimpleName() + "] 1° start");
                                            Intent iSet = new Intent(getBaseContext(), Start.class); // Schermata principale
                                            startActivity(iSet);
                                            // Written after Start is launched; the next launch
                                            // with a username then takes the direct branch above.
                                            prefs.edit().putInt("firsttime", 0).commit(); // il prossimo avvio va diretto a Start
                                        }
                                    }
                                });
                            }
                        }).start();
                    } else {
                        // OFFLINE
                        if (username.matches("")) {
                            // Chiudo perché non ho una connessione
                            new AlertDialog.Builder(Splash.this)
                            .setTitle(getString(R.string.youareoffline))
                            .setMessage(getString(R.string.checkconnection))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // Back presses are ignored on this screen, so this button is
                                    // how the user leaves it when there is no connection.
                                    finish();
                                }
                            })
                            .show();
                        } else {
                            // Giocatore già registrato: vado a Start
                            startActivity(new Intent(getBaseContext(), Start.class));
                        }

                    }
                }
            }
        }, 1500);
    }

    /**
     * Left empty so Back cannot interrupt the delayed routing.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Sends userid, username, email and token as GET parameters to url_check_user through
     * JSONParser. When the reply has success 1, it stores the returned userid, username and email
     * together with the local token, and updates the username field. It must run off the main
     * thread, after onCreate has filled the fields.
     */
    public void UserCheck() {
        if (debug) Log.d(getString(R.string.app_name), "[" + getClass().getSimpleName() + "] Si parte ...");

        // Building Parameters
        if (debug) Log.d(getString(R.string.app_name), "[" + getClass().getSimpleName() + "] USERNAME: " + username);
        // Appends each account with a comma: starting from "" with the accounts a@x and b@y, email
        // becomes "a@x,b@y".
        if (emails.size() > 1){
            //Ho trovato gli account!
            for (String appo : emails){
                email += (email.isEmpty() ? "" : ",") + appo;
            }
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userid", String.valueOf(userid)));
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("token", token));

        // Permette la richiesta di rete sul thread che la fa
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // setThreadPolicy affects only the calling thread, which here is the worker thread.
        StrictMode.setThreadPolicy(policy);

        // getting JSON Object
        JSONObject json = jsonParser.makeHttpRequest(url_check_user,
                "GET", params);

        if (debug) Log.d(getString(R.string.app_name), "[" + getClass().getSimpleName() + "] Request: " + params.toString());

        if (debug) Log.d(getString(R.string.app_name), "[" + getClass().getSimpleName() + "] Result: " + json.toString());

        // Same file as in onCreate; the editor below writes to it.
        prefs = getSharedPreferences("preferences", MODE_PRIVATE); //Prendo le shared preferences
        SharedPreferences.Editor editor = prefs.edit();

        // "request" and "acknowledge" are only read for logging here, defaulting to 0.
        if (debug) Log.d(getString(R.string.app_name), "[" + getClass().getSimpleName() + "] REQUEST: " + prefs.getLong("request", 0) + " - ACKNOWLEDGE: " + prefs.getLong("acknowledge", 0));

        try {
            success = json.getInt("success");
            if (debug) Log.d(getString(R.string.app_name), "[" + getClass().getSimpleName() + "] SUCCESS: " + success);
            // Any value other than 1 leaves the stored identity unchanged, and the commit below
            // then writes nothing new.
            if (success == 1) {
                if (debug) Log.d(getString(R.string.app_name), "[" + getClass().getSimpleName() + "] INSIDE!");
                editor.putInt("userid", json.getInt("userid"));
                editor.putString("username", json.getString("username"));
                editor.putString("email", json.getString("email"));
                // The token saved is the one that was sent, not a value from the reply.
                editor.putString("token", token);
                if (debug) Log.d(getString(R.string.app_name), "[" + getClass().getSimpleName() + "] ANCORA INSIDE!");
                // The UI-thread check in onCreate relies on this assignment to choose between
                // Start and SetUser.
                username = json.getString("username");
                if (debug) Log.d(getString(R.string.app_name), "[" + getClass().getSimpleName() + "] Username: " + username);
            }
            else {
                // Email non trovata
                if (debug) Log.d(getString(R.string.app_name), "[" + getClass().getSimpleName() + "] Email: " + email);
            }
            // commit writes synchronously; that is acceptable here because this runs on the worker
            // thread.
            editor.commit(); //salva il commit

            if (debug) Log.d(getString(R.string.app_name), "[" + getClass().getSimpleName() + "] ACKNOWLEDGE DOPO COMMIT: " + prefs.getLong("acknowledge", 0));

        } catch (JSONException e) {
            // A missing or non-numeric key ends up here; the fields keep their old values, so an
            // empty username still leads to SetUser.
            if (debug) Log.d(getString(R.string.app_name), "[" + getClass().getSimpleName() + "] ERROR!");

            e.printStackTrace(); // Condizione di errore
        }

        if (debug) Log.d(getString(R.string.app_name), "[" + getClass().getSimpleName() + "] ACKNOWLEDGE: " + prefs.getLong("acknowledge", 0));


    }

}
