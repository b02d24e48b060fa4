/*
 * Builds the home fragment's view from fragment_home and restyles it in place. onCreateView loads
 * two Asap typefaces from assets, then passes comma-separated lists of view id names to
 * SistemaTesto and SistemaImmagine. Those methods look each name up as an id in the app package
 * and style the matching view. The typefaces must be loaded first, since SistemaTesto reads them
 * from fields. Icons are squared to one fifth of the display width.
 */
package it.bravetro.cento;

import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CopyOfHome extends Fragment {
	
	
	Typeface myTypefaceBold;
	Typeface myTypefaceRegular;
	public String immagini;
	public String testi;
	int screensize;
	int iconheight;
	TextView testogenerico;
	ImageView immaginegenerica;
	LinearLayout layout;
	Button NewGame, Share, UpdateProfile;
	TextView titlehowtotext,
	textpolltext, texthowtotext, textfacebooktext, textratetext, titleratetext, titlefacebooktext, titlepolltext, textcreditstext,titlecreditstext;
	ImageView poll, credits, howto, facebook, rate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate( R.layout.fragment_home, container, false);
		
		myTypefaceBold = Typeface.createFromAsset(getActivity().getAssets(), "Asap-Bold.otf");
		myTypefaceRegular = Typeface.createFromAsset(getActivity().getAssets(), "Asap-Regular.otf");
		
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width = display.getWidth();	
		// On a 1080 px wide display, each listed image becomes 216 by 216 px.
		iconheight = width/5;
		
		testi = "titlehowtotext,titleweeklytext";
		SistemaTesto(testi,"bold",16,v);
		testi = "texthowtotext,textweeklytext";
		SistemaTesto(testi,"regular",14,v);
		
		immagini = "howtoimage,weeklyimage";
		SistemaImmagine(immagini,iconheight,v);

		return v;
	}
	
	public void SistemaTesto(String testi, String fonttype, int fontsize, View v)
	{
		// The masked value is the screen size constant: 1 small, 2 normal, 3 large, 4 xlarge. A
		// base of 16 gives 16 sp up to normal, 32 on large and 48 on xlarge.
		screensize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		int resID;
		String[] separated = testi.split(",");
		for (String campo : separated)
			{	
			// Each name must be an id present in v, because the lookup result is cast and used
			// with no null check.
			resID = getResources().getIdentifier(campo, "id", getActivity().getPackageName());
				testogenerico = (TextView)v.findViewById(resID);
				if (fonttype == "regular") testogenerico.setTypeface(myTypefaceRegular);
				else testogenerico.setTypeface(myTypefaceBold);
				// text grows by one base size per screen size step above normal
				testogenerico.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontsize+Math.max(screensize-2,0)*fontsize);
	}
	}
	
	public void SistemaImmagine(String immagini, int imagesize, View v)
	{
		int resID;
		String[] separated = immagini.split(",");
		for (String campo : separated)
			{	
			resID = getResources().getIdentifier(campo, "id", getActivity().getPackageName());
				immaginegenerica = (ImageView)v.findViewById(resID);
				// This runs from onCreateView before the view is laid out, so editing the existing
				// params in place takes effect without calling setLayoutParams.
				immaginegenerica.getLayoutParams().height = imagesize;
				immaginegenerica.getLayoutParams().width = imagesize;				
	}
	}

}
