/*
 * Walks the user through five tutorial screens, each an image with a title and a text, and then
 * opens Start. onCreate sizes and styles the views and shows screen 1. The button's listener then
 * loads screens 2 to 5, building resource names such as tutorial02 and titletutorial02 from the
 * counter tutcount and looking them up by name.
 */
package it.bravetro.cento;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class Tutorial extends Activity {

	boolean debug;
	int width, height;
	Typeface myTypefaceBold;
	Typeface myTypefaceRegular;
	Typeface myTypefaceRegularBold;
	
	int bottomButtonsHeight, bottomButtonsWidth;
	String testi;
	TextView texttutorial,titletutorial,testogenerico;
	ImageView tutorial;
	int dialogFactor;
	/**
	 * Number of the next screen to show; screen 1 is set in onCreate, so counting starts at 2.
	 */
	int tutcount = 2;
	String campo;
	Button nextbutton, bottonegenerico;
	int screensize;
	String immagini;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		
		debug = Boolean.valueOf(getResources().getString(R.string.debug));
		
		Display display = getWindowManager().getDefaultDisplay(); 
		width = display.getWidth();
		height = display.getHeight();
		
		dialogFactor = 90; // percentage applied to the text sizes
		myTypefaceBold = Typeface.createFromAsset(getAssets(), "Chunkfive.otf");
		myTypefaceRegular = Typeface.createFromAsset(getAssets(), "Asap-Regular.otf");
		myTypefaceRegularBold = Typeface.createFromAsset(getAssets(), "Asap-Bold.otf");
		
		// On a 1080 by 1920 screen the button is 120 px high and 540 - 54 = 486 px wide.
		bottomButtonsHeight = height/16;
		bottomButtonsWidth = (width / 2) - (width / 20);
		
		testi = "texttutorial";
        SistemaTesto(testi,"regular",18);
        testi = "titletutorial";
        SistemaTesto(testi,"bold",20);
        immagini = "button";
        SistemaBottone(immagini,bottomButtonsWidth, bottomButtonsHeight, "bold", 20);
		
		tutorial = (ImageView) findViewById(R.id.tutorial);
		// The tutorial image is a square as wide as the screen.
		tutorial.getLayoutParams().height = width;
		tutorial.getLayoutParams().width = width;
		tutorial.setBackgroundResource(R.drawable.tutorial01);
		
		titletutorial = (TextView) findViewById(R.id.titletutorial);
		texttutorial = (TextView) findViewById(R.id.texttutorial);
		
		titletutorial.setText(getResources().getString(R.string.titletutorial01));
		texttutorial.setText(getResources().getString(R.string.texttutorial01));

		nextbutton = (Button) findViewById(R.id.button);
		nextbutton.setOnClickListener(new OnClickListener(){

			@SuppressLint({ "DefaultLocale", "LongLogTag" })
			@Override
			public void onClick(View v) {
				// Clicks with tutcount 2 to 5 show those screens; the click after screen 5, when
				// tutcount has reached 6, opens Start instead.
				if (tutcount < 6){
					int resID;
					campo = "tutorial0"+tutcount;
					// Resources are found by name, so drawables tutorial02 to tutorial05 and the
					// matching title and text strings must exist.
					resID = getResources().getIdentifier(campo, "drawable", getPackageName());
					tutorial.setBackgroundResource(resID);
					
					campo = "titletutorial0"+tutcount;
					resID = getResources().getIdentifier(campo, "string", getPackageName());
					titletutorial.setText(resID);
					
					campo = "texttutorial0"+tutcount;
					resID = getResources().getIdentifier(campo, "string", getPackageName());
					texttutorial.setText(resID);	
					
					// The label changes on the last screen because the next click opens Start.
					if (tutcount == 5)
						nextbutton.setText("START!");
					
					tutcount++;
					
				}else
					startActivity(new Intent(getBaseContext(), Start.class));
			}
		
		});

	}//End Of onCreate

	public void SistemaTesto(String testi, String fonttype, int fontsize )
	{

		int resID;
		float sc = getResources().getDisplayMetrics().density;
		boolean largeScreen = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

		String[] campi = testi.split(",");

		for (String campo : campi)
		{
			resID = getResources().getIdentifier(campo, "id", getPackageName());
			testogenerico = (TextView) findViewById(resID);
	
			if (fonttype == "regular")
				testogenerico.setTypeface(myTypefaceRegular);
			else if (fonttype == "bold")
				testogenerico.setTypeface(myTypefaceBold);
			else
				testogenerico.setTypeface(myTypefaceRegularBold);				
				
			// Sizes are scaled to dialogFactor percent with integer division: 18 gives 1620 / 100
			// = 16, and on large screens 36 gives 32.
			testogenerico.setTextSize(TypedValue.COMPLEX_UNIT_DIP, largeScreen ? (fontsize * 2) * dialogFactor / 100 : (dialogFactor * fontsize) / 100);

		}
	}

	public void SistemaBottone(String bottoni, int larghezza, int altezza, String fonttype, int fontsize)
	{
		int resID;
		
		// The masked value is the raw screen size constant that the size formula below works from.
		screensize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		String[] campi = bottoni.split(",");

		for (String campo : campi)
		{
			Log.d("Cento!",campo);
			resID = getResources().getIdentifier(campo, "id", getPackageName());
			bottonegenerico = (Button) findViewById(resID);
	
			if (fonttype == "regular")
				bottonegenerico.setTypeface(myTypefaceRegular);
			else
				bottonegenerico.setTypeface(myTypefaceBold);				

			// The screen size constants run from small (1) to xlarge (4). A fontsize of 20 gives 20
			// on normal, 40 on large and 60 on xlarge; small and undefined sizes keep the normal 20.
			bottonegenerico.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Math.max(screensize - 2, 0) * fontsize) + fontsize));
			bottonegenerico.getLayoutParams().height = altezza;
			bottonegenerico.getLayoutParams().width = larghezza;
		}
	}	
	
}
