// Stand-in for the old ad SDK's AdView, which no registry serves: an empty view that shows no ad
// and fetches nothing, keeping the last request it is asked to load.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	private AdRequest lastRequest;

	/**
	 * Size and unit id are ignored here, whereas the SDK's view uses both.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
		lastRequest = request;
	}

	public void destroy() {
	}

	public AdRequest getLastRequest() {
		return lastRequest;
	}
}
