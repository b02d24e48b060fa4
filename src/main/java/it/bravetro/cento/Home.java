/*
 * Builds the main menu fragment. onCreateView inflates fragment_home, derives button sizes from
 * the display, then sizes the text buttons and the square image buttons by id name. Finally it
 * reaches into the host activity's ScrollView and LinearLayout to center the content vertically
 * and drop its padding. The host activity must already hold the LayoutFragment and theFragment
 * views, since they are looked up through getActivity() and used unchecked. Each helper keeps the
 * current button in the shared field bottonegenerico while looping.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class Home extends Fragment {

	Typeface myTypefaceBold;
	Typeface myTypefaceRegular;
	public String testi;
	int screensize;
	int bottomButtonsWidth;
	int bottomButtonsHeight;
	int iconheight;
	Button bottonegenerico;

	int width;
	int height;
	public String bottoni;

	Button play;
	Button tournament;
	Button instruction;

	Button share;
	Button rate;
	Button info;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_home, container, false);

		myTypefaceBold = Typeface.createFromAsset(getActivity().getAssets(),"Chunkfive.otf");
		myTypefaceRegular = Typeface.createFromAsset(getActivity().getAssets(),"Asap-Regular.otf");

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();

		bottomButtonsHeight = height / 10;
		// Buttons take three quarters of the width. A 1080 px display gives 540 + 270 = 810 px
		// buttons and 810 / 6 = 135 px icons; a height of 1920 gives 192 px tall buttons.
		bottomButtonsWidth = (width / 2) + ((width / 2) / 2);

		iconheight = bottomButtonsWidth / 6;

		bottoni = "play,instruction";
		// An empty fonttype falls into the else branch, so these buttons get the Chunkfive face.
		SistemaBottoneConTesto(bottoni, bottomButtonsWidth,
				bottomButtonsHeight, "", 20, v);

		bottoni = "share,rate,info";
		SistemaBottoneConImmagine(bottoni, iconheight, v);

		ScrollView sv = (ScrollView) getActivity().findViewById(R.id.LayoutFragment);
		LinearLayout ll = (LinearLayout) getActivity().findViewById(R.id.theFragment);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// TRUE turns the vertical centering rule on, and the new params replace whatever the
		// ScrollView had. Info and Instructions pass 0 here instead.
		params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		sv.setLayoutParams(params);
		ll.setPadding(0, 0, 0, 0);
		
		return v;
	}

	public void SistemaBottoneConTesto(String bottoni, int larghezza,
			int altezza, String fonttype, int fontsize, View v) {
		screensize = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		float density = getResources().getDisplayMetrics().density;
		boolean largeScreen = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);

		String[] separated = bottoni.split(",");
		for (String campo : separated) {
			int resID = getResources().getIdentifier(campo, "id",
					getActivity().getPackageName());
			bottonegenerico = (Button) v.findViewById(resID);
			if (fonttype == "regular")
				bottonegenerico.setTypeface(myTypefaceRegular);
			else
				bottonegenerico.setTypeface(myTypefaceBold);
			// Text size doubles on large and xlarge screens, so 20 dip becomes 40.
			bottonegenerico.setTextSize(TypedValue.COMPLEX_UNIT_DIP,largeScreen ? (fontsize * 2) : fontsize);
			bottonegenerico.getLayoutParams().height = altezza;
			bottonegenerico.getLayoutParams().width = larghezza;
		}
	}

	public void SistemaBottoneConImmagine(String immagini, int imagesize, View v) {
		String[] separated = immagini.split(",");
		for (String campo : separated) {
			int resID = getResources().getIdentifier(campo, "id",
					getActivity().getPackageName());
			bottonegenerico = (Button) v.findViewById(resID);
			bottonegenerico.getLayoutParams().height = imagesize;
			bottonegenerico.getLayoutParams().width = imagesize;
			// small buttons use the 128 px variant of the drawable
			if (imagesize <= 128) {
				// On a 720 px wide display, icons are 90 px and take the drawable named id +
				// "_128". At 135 px the layout's own background stays.
				int resId = getResources().getIdentifier(
						campo + "_128",
						"drawable",
						getActivity().getPackageName());
				bottonegenerico.setBackgroundResource(resId);
			}
		}
	}

}
