// Stand-in for the ad service's banner view: a plain empty View, since no ad network is reached here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// No ad network to load from: the banner stays empty
	public void loadAd(AdRequest request) {
	}
}
