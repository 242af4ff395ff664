/*
 * Shows a cancelable exit dialog whose body is a WebView showing a bundled HTML asset; only the
 * positive button finishes the activity.
 */
package com.norrelio.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.norrelio.lightsaber.R;

public class OnBack {
	private OnBack() {
		// This class should not be instantiated
	}
	
	public static void show(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.EXIT,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				});
		builder.setTitle(R.string.EXIT_TITLE);
		WebView webView = new WebView(activity);
				
	    builder.setView(webView);
		// JavaScript is turned on before the page loads so that scripts in the asset page can run.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("file:///android_asset/onback.htm");
		builder.create().show();
	}
}
