/*
 * Shows an upgrade prompt screen: onCreate loads fonts, derives sizes from the display dimensions,
 * then styles the prompt text and two buttons by looking up their view ids from comma-separated
 * name lists. SistemaTesto and SistemaBottone each store the screen size class in the shared
 * screensize field and scale font size by it. upgrade opens the app's store page with a browsable
 * view intent, and backandfinish closes the screen.
 */
package it.bravetro.cento;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class Upgrade extends Activity {
	
	// variabili generali 
	public static Boolean offline;
	public static Boolean debug;
	public String username, email;
	public String immagini;
	public String testi;
	public int width,height,iconheight,logoHeight,bottomButtonsHeight, bottomButtonsWidth;
	public String[] data;
	public int screensize;
	public TextView usernametext;
	public int message;
	public Typeface  myTypefaceBold,myTypefaceRegular,myTypefaceBoldRegular;
	public Button bottonegenerico;
	public ImageView icon;
	public TextView testogenerico;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade);
		
		//variabili standard
				//istanzio le variabili generali di tracciamento del debug
				Upgrade.debug = Boolean.valueOf(getResources().getString(R.string.debug));
				// Boolean.valueOf gives true only for the text "true", ignoring case; offline is
				// not assigned in this class, so the log shows whatever another class stored
				// there.
				if (debug)
					Log.d(getString(R.string.app_name), "[" + this.getClass().getSimpleName() + "] offline " + Upgrade.offline);
				
				// istanzio le variabili per gestire il resize del layout in automatico a seconda dello schermo
				final Display display = getWindowManager().getDefaultDisplay();
				
				width = display.getWidth();
				height = display.getHeight();
				
				// The typefaces must be loaded before SistemaTesto and SistemaBottone run, since
				// both read these fields.
				myTypefaceBold= Typeface.createFromAsset(this.getAssets(), "Chunkfive.otf");
				myTypefaceRegular = Typeface.createFromAsset(this.getAssets(), "Asap-Regular.otf");
				myTypefaceBoldRegular = Typeface.createFromAsset(this.getAssets(), "Asap-Bold.otf");
				// Division happens first, so height 800 gives 80*2 = 160.
				logoHeight = height/10*2;
				bottomButtonsHeight = height/16;
				// Each bottom button takes half the width minus a twentieth, e.g. width 480 gives
				// 240 - 24 = 216.
				bottomButtonsWidth = width/2 - width/20;
				// Halves what is left after a tenth of the height and a width-sized square, e.g.
				// 800x480 gives (800 - 80 - 480)/2 = 120; when width exceeds nine tenths of the
				// height the result is negative.
				iconheight = (height - height/10 - width) /2;
				testi = "AlertUpgrade";
				SistemaTesto(testi, "bold", 18);
				// These are id names resolved at runtime, so they must match ids in the layout.
				immagini = "upgrade,notnow";	
				SistemaBottone(immagini, bottomButtonsWidth, bottomButtonsHeight, "bold", 20);
				icon = (ImageView) findViewById(R.id.icon);
				// Only the height is set; the width stays as the layout defines it.
				icon.getLayoutParams().height = iconheight;
				
	}
	
	/**
	 * Takes a View so it matches the click-handler signature; the view itself is unused.
	 */
	public void upgrade(View v){
		Intent i = new Intent();
	      i.setAction(Intent.ACTION_VIEW);
	      i.addCategory(Intent.CATEGORY_BROWSABLE);
	      i.setData(Uri.parse("http://play.google.com/store/apps/details?id=it.bravetro.cento"));
	      startActivity(i);			
	}
	
	public void backandfinish(View v){
		finish();
	}
	
	public void SistemaTesto (String testi, String fonttype, int fontsize ){
		
		final Configuration configurazione = getResources().getConfiguration();
		// Masking screenLayout leaves only the size class, from 0 (undefined) to 4 (xlarge), which
		// the scaling below reads.
		screensize = configurazione.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;		
		 // Each comma-separated entry is looked up as an id name in this package; the single name
		 // passed from onCreate gives one iteration.
		 String[] separated = testi.split(",");
		 for (String field : separated) {
			   Log.d("Cento!",field);
				int viewid = getResources().getIdentifier(field, "id", getPackageName());
 	testogenerico = (TextView) findViewById(viewid);
 	Log.d("Cento!",""+viewid);
	Log.d("Cento!",""+testogenerico);  	
	// Any fonttype that misses the regular branch gets the Asap bold face.
	if (fonttype=="regular"){testogenerico.setTypeface(myTypefaceRegular);}else{testogenerico.setTypeface(myTypefaceBoldRegular);}
 	// Scales with the screen size class: fontsize 18 gives 18 on normal (2), 36 on large (3) and
 	// 54 on xlarge (4); small (1) and undefined (0) keep the normal size.
 	testogenerico.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Math.max(screensize-2,0)*fontsize+fontsize);
		 }		
	}

	public void SistemaBottone (String bottoni,  int larghezza, int altezza, String fonttype, int fontsize ){
		
		final Configuration configurazione = getResources().getConfiguration();
		screensize = configurazione.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;		
		 String[] separated = bottoni.split(",");
		 for (String field : separated) {
			   Log.d("Cento!",field);
				int viewid = getResources().getIdentifier(field, "id", getPackageName());
 	bottonegenerico = (Button) findViewById(viewid);  	
	// Here the non-regular branch uses the Chunkfive face instead of Asap bold.
	if (fonttype=="regular"){bottonegenerico.setTypeface(myTypefaceRegular);}else{bottonegenerico.setTypeface(myTypefaceBold);}
 	bottonegenerico.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Math.max(screensize-2,0)*fontsize+fontsize);
 	// These sizes are the pixel values computed in onCreate from the display.
 	bottonegenerico.getLayoutParams().height = altezza;
 	bottonegenerico.getLayoutParams().width = larghezza;
		 }		
	}

}
