// Stand-in for the ad service's request: it carries nothing, since no ad network is reached here.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
