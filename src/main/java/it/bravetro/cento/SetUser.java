/*
 * Registers a new player. onCreate sizes the views, reads the "EMAILS" account list extra and,
 * with exactly one account, prefills the username from it. The register click handler picks an
 * email by account count and checks the username and email with Functions. It then runs
 * RegisterUser, which sends both to the server and, on success, saves the returned userid,
 * username and email to the "preferences" SharedPreferences. onPostExecute toasts the server's
 * message and opens Tutorial when registration succeeded; success and message carry the outcome
 * between the two steps.
 */
package it.bravetro.cento;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SetUser extends Activity {
	
	JSONParser jsonParser = new JSONParser();
	/**
	 * Filled in onCreate; an empty value here would make RegisterUser request nothing useful.
	 */
	private static String url_set_user = "";
	public Button bottonegenerico;
	public Typeface myTypefaceBold, myTypefaceRegular, myTypefaceRegularBold;
	public ImageView icon;
	public TextView testogenerico;
	public EditText insertusername;
	/**
	 * message holds a string resource id, not text, and is passed straight to Toast.
	 */
	public int success, height, width, screensize, dialogFactor, message;
	public String testi, immagini, username, email;
	public static Boolean isTablet;
	public int logoHeight, bottomButtonsHeight, bottomButtonsWidth, iconheight;
	SharedPreferences prefs;
	public ArrayList<String> accounts;
	public int mode;
	public String[] data;
	public static Boolean offline, debug;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_user);
				
        // True for the large and xlarge size classes; it sets the username field's text size
        // below.
        isTablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

        // Debug e Offline
        offline = Boolean.valueOf(getResources().getString(R.string.offline));
        debug = Boolean.valueOf(getResources().getString(R.string.debug));
        
        url_set_user = "http://" + (offline ? "192.168.57.1:81" : "www.game-server.example") +"/100/app/40/register_user.php";

        // Stampo messaggi di debug
        if(debug){Log.d(getString(R.string.app_name),"[" + this.getClass().getSimpleName() + "] offline " + offline);}
        
        Display display = getWindowManager().getDefaultDisplay(); 
        width = display.getWidth();  // deprecated
        height = display.getHeight();  // deprecated
        dialogFactor = 90;
       
        // Imposto Font del Testo
 		myTypefaceBold = Typeface.createFromAsset(getAssets(), "Chunkfive.otf");  
 		myTypefaceRegular = Typeface.createFromAsset(getAssets(), "Asap-Regular.otf");  
 		myTypefaceRegularBold = Typeface.createFromAsset(getAssets(), "Asap-Bold.otf");  

        // Integer steps: a height of 1920 gives 192*2 = 384.
        logoHeight = height/10*2;
        bottomButtonsHeight = height/16;
        // Half the width minus a twentieth, e.g. 1080 gives 540 - 54 = 486 px; the height 1920
        // gives 120 px buttons.
        bottomButtonsWidth = (width/2)-(width/20);
        // What is left after a tenth of the height and a square the size of the width, halved.
        // 1920x1080 gives (1920-192-1080)/2 = 324. The result goes negative once the width exceeds
        // nine tenths of the height.
        iconheight=(height-height/10-width)/2;

        // Imposto font del testo e dimensione per le parti della schermata
		testi="usernametext,QuickTip";
		SistemaTesto(testi,"regular", 14);	

		testi="AlertFirstLaunchText";
		SistemaTesto(testi,"bold",18);	

		testi="QuickTipTitle";
		SistemaTesto(testi,"bold",16);	

		immagini="register";
		SistemaBottone(immagini,bottomButtonsWidth
				 ,bottomButtonsHeight,"bold",20);
		
		insertusername=(EditText)findViewById(R.id.insertusername);
		icon=(ImageView)findViewById(R.id.icon);
		icon.getLayoutParams().height = iconheight;
		insertusername.setTypeface(myTypefaceRegular);
		// A fixed 36 or 18 dip, not scaled by dialogFactor like the other texts.
		insertusername.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isTablet ? 36 : 18);
		
		// Leggo gli account email passati all'Activity
		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			// accounts stays null without the EMAILS extra, yet its size is read unconditionally
			// below.
			accounts = extras.getStringArrayList("EMAILS");
		}
		
		// Stampo messaggi di debug
		if(debug){Log.d(getString(R.string.app_name),"[" + this.getClass().getSimpleName() + "] Size accounts: " + accounts.size());}
		
		// mode:
		// 0 = no accounts
		// 1 = 1 account
		// 2 = more accounts
		mode=accounts.size();
		
		if(mode>1){mode=2;}
		
		switch(mode){	
		  case 1:
			    email=accounts.get(0);
			    data = accounts.get(0).split("@");
			    insertusername.setText(data[0].replaceAll("[^A-Za-z0-9]", ""));
				break;
		
		}
		
	}		
	
	/**
	 * Takes a View so it can act as an XML click handler; v itself is ignored.
	 */
	public void register(View v){
		
		// Mode 0 invents an address from the typed name and a fixed domain. Mode 1 keeps the
		// account chosen in onCreate even if the name is edited. Mode 2 always takes the first
		// account.
		switch(mode){	
		  case 0:	
				email=insertusername.getText().toString()+"@game-server.example";
				break;
		  case 2:
				email=accounts.get(0); // più account: uso il primo
				break;
		}
	
		// Stampo messaggi di debug
		if(debug){Log.d(getString(R.string.app_name),"[" + this.getClass().getSimpleName() + "] Inside register - email: " + email + " / " + email.matches(""));}
		
		// Read after the mode-0 email, so both come from the same typed text.
		username=insertusername.getText().toString();
		
		// The username is checked first, so at most one error toast is shown per tap.
		if(!Functions.isUsernameValid(username)){
			
		    Toast.makeText(getApplicationContext(), R.string.EmptyUserName, Toast.LENGTH_LONG).show();

		} else {

			if(!Functions.isEmailValid(email)){

				Toast.makeText(getApplicationContext(), R.string.emailnotvalid, Toast.LENGTH_LONG).show();

			} else {
	
				new RegisterUser().execute();
			}
		}
	}
	
	
	public void SistemaTesto(String testi 
							 ,String fonttype,int fontsize){

		 	// Sistemo la dimensione del testo a seconda della tipologia del dispositivo.

		    float density  = getResources().getDisplayMetrics().density;
		    boolean largeScreen = (getResources().getConfiguration().screenLayout  & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE; 

		    String[] separated = testi.split(",");
		    for(String campo : separated){    	 		
		    	int resID = getResources().getIdentifier(campo,"id", getPackageName());
		    	testogenerico	= (TextView)findViewById(resID);

		    	if (fonttype == "regular") {
		    		testogenerico.setTypeface(myTypefaceRegular);
		    	} else if (fonttype == "bold") {
		    		testogenerico.setTypeface(myTypefaceBold);
		    	} else {
		    		testogenerico.setTypeface(myTypefaceRegularBold);	    		
		    	}

		    	testogenerico.setTextSize(TypedValue.COMPLEX_UNIT_DIP, largeScreen ? (2*fontsize)*dialogFactor/100 : fontsize*dialogFactor/100);

		     }
	}
 	
	public void SistemaBottone(String bottoni
			 				   ,int larghezza
			 				   ,int altezza
			 				   ,String fonttype
			 				   ,int fontsize){

		screensize = getResources().getConfiguration().screenLayout 
		        & Configuration.SCREENLAYOUT_SIZE_MASK;

        String[] separated = bottoni.split(",");
         for(String campo : separated){    	 		
        	 	Log.d("Cento!",campo);	    	 		
        	 	int resID = getResources().getIdentifier(campo,"id", getPackageName());
        	 	bottonegenerico	= (Button)findViewById(resID);
        	 	
        	 	if (fonttype == "regular") {
        	 		bottonegenerico.setTypeface(myTypefaceRegular);
        	 	} else {
        	 		bottonegenerico.setTypeface(myTypefaceBold);	    		
        	 	}
        	 	
        	 	bottonegenerico.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Math.max(screensize-2,0)*fontsize+fontsize);
    	 		bottonegenerico.getLayoutParams().height = altezza;
    	 		bottonegenerico.getLayoutParams().width = larghezza;
		 }

	}

	/**
	 * Takes no arguments and returns null; its outcome reaches onPostExecute only through the
	 * outer success and message fields.
	 */
	class RegisterUser extends AsyncTask<String, String, String> {
		
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
        }

        /**
         * Creating account
         * */
        protected String doInBackground(String... args){

    		if(debug){Log.d(getString(R.string.app_name),"[" + this.getClass().getSimpleName() + "] Si parte ... USERNAME:" + username + " - EMAIL:" + email);}
    		
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("username", username));
            params.add(new BasicNameValuePair("email", email));
            
    		// getting JSON Object
    		// Note that create account URL accepts GET method
    		JSONObject json = jsonParser.makeHttpRequest(url_set_user,"GET", params);
            
            try{
	        	
    		
	        	// checking for SUCCESS TAG
				success = json.getInt("success");				
				// The server's "message" is treated as the name of a string resource in this app;
				// getIdentifier returns 0 when no such string exists.
				message = getResources().getIdentifier(json.getString("message"),"string", getPackageName());
				
				
				if (success == 1) {
					
					// salvo username e id in preferences
		            SharedPreferences prefs = getSharedPreferences("preferences", MODE_PRIVATE);
		            SharedPreferences.Editor editor = prefs.edit();
		            // RankPlayerStats reads these "userid" and "username" keys from the same
		            // "preferences" file.
		            editor.putInt("userid", json.getInt("userid"));
		            editor.putString("username", json.getString("username"));
		            editor.putString("email", json.getString("email"));
		            // commit writes synchronously, so the values are stored before onPostExecute
		            // starts Tutorial.
		            editor.commit();
		            
				}
	        	
	        	
			} catch (JSONException e) {
			    e.printStackTrace();
			    // A missing key after success was already set to 1, such as "userid", still leaves
			    // success at 1. Tutorial then opens with the connection message.
			    message = R.string.checkconnection; // risposta mancante o incompleta
			}	        
	         
	        return null;
	        
        }
 	
        /**
         * Runs on the UI thread; the toast always shows, and this activity is not finished, so it
         * stays below Tutorial.
         */
        protected void onPostExecute(String result){
        	
        	Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();      	
			if (success == 1) {       
	            startActivity(new Intent(getBaseContext(), Tutorial.class));
			}
	        
        }
	}
}
