/*
 * Exercises the player activity on the example media list, after VideoList has been opened so that
 * its static lists and local time rows exist. Each test builds MyVideoView from a "uri_pos" list
 * index, or from an outside ACTION_VIEW intent. It then checks the shadow VideoView's URI and
 * state, the screen text and icons, the requested orientation, dialogs, and the stored resume
 * times. Helpers from VideoListTest give SQL access, a dump of the time table, and main-looper
 * idling, so click and dialog handlers finish before the asserts.
 */
package com.brisavex.brvideoplayer;

import static com.brisavex.brvideoplayer.VideoListTest.idle;
import static com.brisavex.brvideoplayer.VideoListTest.sql;
import static com.brisavex.brvideoplayer.VideoListTest.times;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Video.Media;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisavex.brvideoplayer.host.Start;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/** Plays the example media list (ids 1-3) through the lists that VideoList builds. */
@RunWith(RobolectricTestRunner.class)
public class MyVideoViewTest
{
	/**
	 * The store is filled and the list opened first, so the entries that a "uri_pos" index selects
	 * exist.
	 */
	@Before
	public void openTheList() throws Exception
	{
		Start.fillMediaStore(new File("example/videos.txt"));
		VideoListTest.open();
	}

	/**
	 * setup takes the activity through create, start and resume. The position is a list index, so
	 * 1 is the second video, id 2.
	 */
	static ActivityController<MyVideoView> play(int position)
	{
		Intent intent = new Intent().putExtra("uri_pos", position);
		return Robolectric.buildActivity(MyVideoView.class, intent).setup();
	}

	static ShadowVideoView video(MyVideoView player)
	{
		return shadowOf(player.mVideo);
	}

	static String uri(long id)
	{
		return Media.EXTERNAL_CONTENT_URI + "/" + id;
	}

	static void click(MyVideoView player, int id)
	{
		player.findViewById(id).performClick();
		idle();
	}

	/**
	 * Compares constant states, which drawables from one resource share, to tell which icon the
	 * play button shows.
	 */
	static boolean playButtonShows(MyVideoView player, int drawable)
	{
		return ((ImageView) player.findViewById(R.id.iv_play)).getDrawable().getConstantState()
				== player.getDrawable(drawable).getConstantState();
	}

	@Test
	public void playsTheListedVideoAndFollowsPlayback() throws Exception
	{
		MyVideoView player = play(1).get();
		// Position 1 hands the player the store URI of id 2.
		assertEquals(uri(2), video(player).getVideoURIString());
		assertEquals("Tower climb.mp4", ((TextView) player.findViewById(R.id.tv_name)).getText().toString());
		// Orientation follows the list's order (2, 1, 0): position 1 gets portrait, 0 gets sensor
		// landscape and 2 gets unspecified.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, play(0).get().getRequestedOrientation());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, play(2).get().getRequestedOrientation());
		assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());

		// The test calls the prepared listener itself, with a MediaPlayer prepared on a registered
		// 3,725,000 ms source, and sets the same duration on the view.
		MediaPlayer mp = new MediaPlayer();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri(2)), new ShadowMediaPlayer.MediaInfo(3725000, 0));
		mp.setDataSource(uri(2));
		mp.prepare();
		video(player).setDuration(3725000);
		video(player).getOnPreparedListener().onPrepared(mp);
		// 3,725,000 ms is 1 h 2 min 5 s, shown as 1:02:05, and it becomes the seek bar's maximum.
		assertEquals("1:02:05", player.duration.getText().toString());
		assertEquals(3725000, player.seek.getMax());
		player.mVideo.seekTo(65000);
		// Within 100 ms of looper time after a seek to 65,000 ms, the elapsed label reads 1:05 and
		// the bar follows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("1:05", player.start_time.getText().toString());
		assertEquals(65000, player.seek.getProgress());
	}

	@Test
	public void aStoredTimeOffersResumeAndLeavingStoresThePosition()
	{
		// A stored 30,000 ms for id 1, which is position 0, makes the player open a resume dialog
		// titled with the video's name, with the play icon still showing.
		sql("UPDATE video_data_table SET time = ? WHERE video_id = ?", 30000, 1);
		ActivityController<MyVideoView> controller = play(0);
		MyVideoView player = controller.get();
		AlertDialog resume = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Beach walk.mp4", shadowOf(resume).getTitle().toString());
		assertTrue(playButtonShows(player, R.drawable.play1));
		// The positive button resumes at the stored time, starts playback and switches to the
		// pause icon.
		resume.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
		assertEquals(30000, player.mVideo.getCurrentPosition());
		assertTrue(playButtonShows(player, R.drawable.pause1));

		player.mVideo.seekTo(42000);
		// Pausing writes the current 42,000 ms for id 1 and leaves the other rows at 0; resuming
		// returns to that position.
		controller.pause();
		assertEquals("1:42000,2:0,3:0", times());
		controller.resume();
		assertEquals(42000, player.mVideo.getCurrentPosition());

		// The time is still stored, so a new player asks again; the negative button starts from 0
		// instead.
		MyVideoView again = play(0).get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(ShadowVideoView.START, video(again).getCurrentVideoState());
		assertEquals(0, again.mVideo.getCurrentPosition());
	}

	@Test
	public void nextWrapsPreviousStopsAtTheFirstAndCompletionMovesOn()
	{
		// From the last position, next wraps to id 1. Previous at the first video stays on id 1;
		// after next to id 2, previous goes back to id 1.
		MyVideoView player = play(2).get();
		click(player, R.id.iv_next);
		assertEquals(uri(1), video(player).getVideoURIString());
		click(player, R.id.iv_prev);
		assertEquals(uri(1), video(player).getVideoURIString());
		click(player, R.id.iv_next);
		click(player, R.id.iv_prev);
		assertEquals(uri(1), video(player).getVideoURIString());

		// Completing id 1 resets its stored 9,000 ms to 0 and starts the next video, id 2.
		sql("UPDATE video_data_table SET time = ? WHERE video_id = ?", 9000, 1);
		video(player).getOnCompletionListener().onCompletion(null);
		assertEquals("1:0,2:0,3:0", times());
		assertEquals(uri(2), video(player).getVideoURIString());
		assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());

		// Next moves on to id 3. Completing it wraps to id 1 without playing: the play icon shows,
		// and 500 ms later the view is paused.
		click(player, R.id.iv_next);
		video(player).getOnCompletionListener().onCompletion(null);
		assertEquals(uri(1), video(player).getVideoURIString());
		assertTrue(playButtonShows(player, R.drawable.play1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(ShadowVideoView.PAUSE, video(player).getCurrentVideoState());
	}

	@Test
	public void controlsToggleSeekHideAndFinish()
	{
		ActivityController<MyVideoView> controller = play(2);
		MyVideoView player = controller.get();
		// The flags are checked as a mask, so other system UI bits set with them don't matter.
		int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		assertEquals(immersive, player.getWindow().getDecorView().getSystemUiVisibility() & immersive);

		click(player, R.id.iv_play);
		assertEquals(ShadowVideoView.PAUSE, video(player).getCurrentVideoState());
		assertTrue(playButtonShows(player, R.drawable.play1));
		click(player, R.id.iv_play);
		assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
		assertTrue(playButtonShows(player, R.drawable.pause1));

		// Only a change made by the user seeks the video; 9,000 reported with fromUser false
		// leaves it at 7,000.
		shadowOf(player.seek).getOnSeekBarChangeListener().onProgressChanged(player.seek, 7000, true);
		assertEquals(7000, player.mVideo.getCurrentPosition());
		shadowOf(player.seek).getOnSeekBarChangeListener().onProgressChanged(player.seek, 9000, false);
		assertEquals(7000, player.mVideo.getCurrentPosition());

		// The bottom controls are still visible at 4,900 ms and gone 100 ms later, together with
		// the top block. A tap on the parent layout shows both again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertEquals(View.VISIBLE, player.findViewById(R.id.ll_animation_block).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.GONE, player.findViewById(R.id.ll_animation_block).getVisibility());
		assertEquals(View.GONE, player.findViewById(R.id.ll_animation_block_top).getVisibility());
		click(player, R.id.fl_parent);
		assertEquals(View.VISIBLE, player.findViewById(R.id.ll_animation_block).getVisibility());
		assertEquals(View.VISIBLE, player.findViewById(R.id.ll_animation_block_top).getVisibility());

		// Expand asks for sensor landscape while the screen is portrait, and for portrait once the
		// configuration is landscape.
		click(player, R.id.iv_expand);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		click(player, R.id.iv_expand);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());

		// The immersive flags are set again after a pause and resume.
		controller.pause().resume();
		assertEquals(immersive, player.getWindow().getDecorView().getSystemUiVisibility() & immersive);
		click(player, R.id.iv_back);
		assertTrue(player.isFinishing());
	}

	@Test
	public void playsAVideoFromAnotherAppWithoutStoredTime()
	{
		Uri clip = Uri.parse("file:///sdcard/Movies/clip.mp4");
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(clip, "video/mp4");
		// The intent filter sends a video/mp4 file URI from another app to MyVideoView, which
		// plays that URI and shows "clip.mp4" as the name.
		assertEquals(MyVideoView.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(view, 0).activityInfo.name);
		ActivityController<MyVideoView> controller = Robolectric.buildActivity(MyVideoView.class, view).setup();
		MyVideoView player = controller.get();
		assertEquals(clip.toString(), video(player).getVideoURIString());
		assertEquals("clip.mp4", ((TextView) player.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
		// Such a video gets no resume dialog, and pausing at 5,000 ms leaves every stored time at
		// 0.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		player.mVideo.seekTo(5000);
		controller.pause();
		assertEquals("1:0,2:0,3:0", times());
	}

	@Test
	public void facebookShareNeedsANetworkAndToastsOnlyAPostedShare()
	{
		MyVideoView player = play(0).get();
		ConnectivityManager connectivity = player.getSystemService(ConnectivityManager.class);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, the Facebook button shows an alert instead, and no session is
		// kept.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		click(player, R.id.iv_fb);
		assertEquals("Internet connection not available !",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(player.mFacebookSession);

		// With the network back, the feed dialog carries the app's name, a "Now watching" line
		// with the video's name, and the store link.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		click(player, R.id.iv_fb);
		AlertDialog feed = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("BR Video Player", shadowOf(feed).getTitle().toString());
		assertEquals("Now watching Beach walk.mp4\n"
				+ "http://play.google.com/store/apps/details?id=com.brisavex.brvideoplayer",
				shadowOf(feed).getMessage().toString());
		// Cancelling the feed completes without a post id, and no toast follows; sharing gives
		// one, and a success toast appears.
		feed.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertNull(ShadowToast.getLatestToast());

		click(player, R.id.iv_fb);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Shared successfully.", ShadowToast.getTextOfLatestToast());
	}
}
