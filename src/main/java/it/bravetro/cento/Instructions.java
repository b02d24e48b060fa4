/*
 * Builds the instructions fragment. onCreateView loads three typefaces, styles the title and body
 * texts by id name, and stretches the videotutorial image to the full display width at a fixed
 * aspect ratio. It then adjusts the host activity's ScrollView and LinearLayout. Each helper
 * splits a comma-separated list of id names, resolves them in the app package and edits the
 * matching view in v, which must contain every listed id. The host activity must hold the
 * LayoutFragment and theFragment views.
 */
package it.bravetro.cento;

import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class Instructions extends Fragment {

	Typeface myTypefaceBold;
	Typeface myTypefaceRegular;
	Typeface myTypefaceRegularBold;
	String immagini;
	String testi;
	int screensize;
	int iconheight;
	TextView testogenerico;
	Button bottonegenerico;
	ImageView immaginegenerica;
	LinearLayout layout;
	Button NewGame, Share, UpdateProfile;
	TextView titlehowtotext, textpolltext, texthowtotext,
			textfacebooktext, textratetext, titleratetext, titlefacebooktext,
			titlepolltext, textcreditstext, titlecreditstext, textweeklytext,
			titleweeklytext;
	ImageView credits, howto, weekly;
	Button poll, rate;
	Button facebook;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_instructions, container,
				false);

		myTypefaceBold = Typeface.createFromAsset(getActivity().getAssets(),"Chunkfive.otf");
		myTypefaceRegular = Typeface.createFromAsset(getActivity().getAssets(),"Asap-Regular.otf");
		myTypefaceRegularBold = Typeface.createFromAsset(getActivity().getAssets(),"Asap-Bold.otf");

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		// The display width is in pixels and feeds the image size directly.
		int width = display.getWidth();		

		testi = "titleinstructionstext";
		SistemaTesto(testi, "bold", 24, v);

		testi = "textinstructionstext,textvideotutorial";
		SistemaTesto(testi, "regular", 18, v);

		// Multiplying before dividing keeps integer precision: a 1080 px width gives 1080 * 768 /
		// 1366 = 607 px of height.
		testi = "videotutorial";
		// full width, 1366x768 aspect ratio
		SistemaImmagine(testi, width, width * 768 / 1366, v);

		ScrollView sv = (ScrollView) getActivity().findViewById(R.id.LayoutFragment);
		LinearLayout ll = (LinearLayout) getActivity().findViewById(R.id.theFragment);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Passing 0 leaves centering off, so the content starts at the top of the ScrollView,
		// followed by 100 px of bottom padding.
		params.addRule(RelativeLayout.CENTER_VERTICAL,0);
		sv.setLayoutParams(params);
		
		ll.setPadding(0,0,0,100);
		
		return v;
	}

	public void SistemaTesto(String testi, String fonttype, int fontsize,
			View v) {
		float density = getResources().getDisplayMetrics().density;
		// Large and xlarge both count as large, so 18 becomes 36 dip and 24 becomes 48.
		boolean largeScreen = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
		Log.d("Cento!","Tablet? "+largeScreen);
		
		String[] separated = testi.split(",");
		for (String campo : separated) {
			
			int resID = getResources().getIdentifier(campo, "id",
					getActivity().getPackageName());
			testogenerico = (TextView) v.findViewById(resID);
			// Any fonttype other than "regular" or "bold" gets Asap-Bold.
			if (fonttype == "regular")
				testogenerico.setTypeface(myTypefaceRegular);
			else if (fonttype == "bold")
				testogenerico.setTypeface(myTypefaceBold);
			else
				testogenerico.setTypeface(myTypefaceRegularBold);
			testogenerico.setTextSize(TypedValue.COMPLEX_UNIT_DIP,largeScreen ? (fontsize * 2) : fontsize);
		}
	}

	/**
	 * Width and height are set separately here, so the image need not be square.
	 */
	public void SistemaImmagine(String immagini, int width, int height, View v) {
		String[] separated = immagini.split(",");
		for (String campo : separated) {
			int resID = getResources().getIdentifier(campo, "id",
					getActivity().getPackageName());
			immaginegenerica = (ImageView) v.findViewById(resID);
			immaginegenerica.getLayoutParams().height = height;
			immaginegenerica.getLayoutParams().width = width;
		}
	}
	
	public void SistemaBottone(String bottoni, int larghezza,
			int altezza, String fonttype, int fontsize, View v) {
		// The masked value runs from 1 for small to 4 for xlarge and is read only by the size
		// formula below.
		screensize = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		
		String[] separated = bottoni.split(",");
		for (String campo : separated) {
			Log.d("Cento!",campo);

			int resID = getResources().getIdentifier(campo, "id",
					getActivity().getPackageName());
			bottonegenerico = (Button) v.findViewById(resID);
			if (fonttype == "regular")
				bottonegenerico.setTypeface(myTypefaceRegular);
			else
				bottonegenerico.setTypeface(myTypefaceBold);
			// A base of 14 gives 14 dip up to normal, 28 on large and 42 on xlarge.
			bottonegenerico.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontsize+Math.max(screensize-2,0)*fontsize);
			bottonegenerico.getLayoutParams().height = altezza;
			bottonegenerico.getLayoutParams().width = larghezza;
			// At 256 px or less the background swaps to the drawable named id + "_128". A missing
			// drawable resolves to 0, which clears the background.
			if (larghezza <= 256) {
				int resId = getResources().getIdentifier(
						campo + "_128",
						"drawable",
						getActivity().getPackageName());
				bottonegenerico.setBackgroundResource(resId);
			}
		}
	}

}
