/*
 * Shows a splash screen whose text uses a font loaded from the app's assets, then after 2000 ms
 * opens VideoList and finishes itself so Back does not return here.
 */
package com.brisavex.brvideoplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

public class Splash extends Activity {
	Typeface typeface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);
		typeface = Typeface.createFromAsset(getAssets(), "BRADHITC.TTF");
		TextView tv = (TextView) findViewById(R.id.textView1);
		tv.setTypeface(typeface);
		Handler h = new Handler();
		Runnable r = new Runnable() {

			@Override
			public void run() {

				Intent i = new Intent(Splash.this, VideoList.class);
				startActivity(i);
				finish();

			}
		};
		h.postDelayed(r, 2000);

	}
}
