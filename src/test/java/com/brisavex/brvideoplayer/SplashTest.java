/*
 * Checks that the splash shows its title in the asset font, then starts VideoList and finishes
 * itself once the main looper's clock reaches 2,000 ms.
 */
package com.brisavex.brvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest
{
	@Test
	public void showsTheTitleInItsFontThenOpensTheListAfterTwoSeconds()
	{
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		TextView title = splash.findViewById(R.id.textView1);
		assertEquals("BR Video Player", title.getText().toString());
		assertSame(Typeface.createFromAsset(splash.getAssets(), "BRADHITC.TTF"), title.getTypeface());
		assertNotSame(Typeface.DEFAULT, title.getTypeface());

		// The clock moves in two steps, which proves that nothing happens by 1,900 ms and that the
		// start falls by 2,000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(VideoList.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
