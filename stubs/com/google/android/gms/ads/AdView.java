/*
 * Stand-in for the ad service's banner view, for running the app without the ad SDK or a
 * network. Loading a request shows a plain banner in place of an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView
{
	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void loadAd(AdRequest request)
	{
		setGravity(Gravity.CENTER);
		setPadding(0, 16, 0, 16);
		setBackgroundColor(Color.DKGRAY);
		setTextColor(Color.WHITE);
		// Shows fixed text instead of fetching an ad.
		setText(request.testDevices.isEmpty() ? "Ad" : "Test ad");
	}
}
