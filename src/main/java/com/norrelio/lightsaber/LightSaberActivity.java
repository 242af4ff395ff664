/*
 * Fills the screen with a CustomDrawableView sized to the default display, with a banner ad below
 * it, and passes pause, resume and destroy events on to that view. The view is built before
 * setContentView and then added to the layout's home container, so onCreate must run before any of
 * the forwarding calls. Pressing back opens an exit dialog instead of finishing the activity.
 */
package com.norrelio.lightsaber;

import android.app.Activity;
import android.app.Service;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.norrelio.util.OnBack;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class LightSaberActivity extends Activity {
	private final static String TAG = "41GunsMainActivity";

	private CustomDrawableView mainView;
	private AdView adView;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// While this activity is in front, the hardware volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		final WindowManager windowManager = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay();

		final int width = display.getWidth();  // deprecated
		final int height = display.getHeight();  // deprecated
		// The view receives the rotation index along with the display's pixel width and height,
		// with its origin at 0,0.
		final int rotationIndex = display.getOrientation();
		
		mainView = new CustomDrawableView(this, this, 0,0, width, height, rotationIndex);
		setContentView(R.layout.staticimages);
		
		LinearLayout homeLayout = findViewById(R.id.home_layout);
		homeLayout.addView(mainView);
		
		adView = new AdView(this, AdSize.SMART_BANNER, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		LinearLayout adLayout = findViewById(R.id.ad_layout);
		adLayout.addView(adView);
		
		
		//Google Ad support.
		AdRequest request = new AdRequest();
		// Requests made from the emulator receive test ads.
		request.addTestDevice(AdRequest.TEST_EMULATOR);
		request.addKeyword("Lightsaber");
		request.addKeyword("Lightsaber X");
		request.addKeyword("Star Wars");
		request.addKeyword("Sword");
		request.addKeyword("Battle");
		request.addKeyword("Fight");
		request.addKeyword("War");
		
		
		adView.loadAd(request);
		
	}

	
	@Override
	public void onPause() {
		super.onPause();
		mainView.customPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mainView.customResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mainView.customDestroy();
		adView.destroy();
	}
	
	@Override
	public void onBackPressed() {
		// Back does not finish the activity here; OnBack.show finishes it only when the dialog's
		// exit button is pressed.
		OnBack.show(this);
	}
	
}
