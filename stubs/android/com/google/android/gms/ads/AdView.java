// Stand-in for the ad service's banner view: an empty FrameLayout, since no ad network is reached
// here; holding no ad, it measures to nothing and takes no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// No ad network to load from: the banner stays empty
	public void loadAd(AdRequest request) {
	}
}
