/*
 * Exercises the list activity on the example media list and provides helpers that MyVideoViewTest
 * reuses. Before each test, the store is filled through Start and AsyncTask work is held in a
 * paused executor, so thumbnails load only when a test calls runAll. The database helpers open the
 * app's local database with its real name and version through DbHelper, so they read and write the
 * table the activity keeps. Each helper closes its connection. Rows come from the adapter's
 * getView with no view to reuse.
 */
package com.brisavex.brvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Video.Media;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisavex.brvideoplayer.host.Start;
import com.brisavex.brvideoplayer.utils.Constants;
import com.brisavex.brvideoplayer.utils.DbHelper;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Runs on the example media list: ids 1-3 are playable, 4 is an .mkv and 5 has no duration. */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest
{
	/**
	 * Each test instance gets its own executor, installed in the setup below before any list
	 * opens.
	 */
	final PausedExecutorService background = new PausedExecutorService();

	@Before
	public void fillMediaStore() throws Exception
	{
		Start.fillMediaStore(new File("example/videos.txt"));
		// Installed before open, so that the list's AsyncTasks queue here rather than running at
		// once.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	static SQLiteDatabase db()
	{
		return new DbHelper(RuntimeEnvironment.getApplication(), Constants.DATABASE_NAME, null,
				Constants.DATABASE_VERSION).getWritableDatabase();
	}

	/**
	 * Runs one statement with bound arguments, then closes the connection.
	 */
	static void sql(String sql, Object... args)
	{
		SQLiteDatabase db = db();
		db.execSQL(sql, args);
		db.close();
	}

	/** The local table as "video_id:time" pairs in id order. */
	static String times()
	{
		SQLiteDatabase db = db();
		Cursor c = db.rawQuery("SELECT video_id, time FROM video_data_table ORDER BY video_id", null);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext())
		{
			// Rows (1,5000), (2,0), (3,0) give "1:5000,2:0,3:0"; a comma goes before every pair
			// except the first.
			s.append(s.length() > 0 ? "," : "").append(c.getLong(0)).append(':').append(c.getLong(1));
		}
		c.close();
		db.close();
		return s.toString();
	}

	static void idle()
	{
		// Runs everything already due on the paused main looper without moving its clock, so
		// posted click and dialog work completes.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static VideoList open()
	{
		return Robolectric.buildActivity(VideoList.class).setup().get();
	}

	static View row(VideoList list, int position)
	{
		return list.video_list.getAdapter().getView(position, null, list.video_list);
	}

	static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static Drawable image(View row)
	{
		return ((ImageView) row.findViewById(R.id.iv_image)).getDrawable();
	}

	@Test
	public void listsPlayableVideosWithDurationsAndOrientation()
	{
		VideoList list = open();
		// Only ids 1-3 are listed: the .mkv and the entry without a duration are left out.
		// Durations are formatted as in Utilities, for example 65,000 ms as 1:05.
		assertEquals(3, list.video_list.getAdapter().getCount());
		assertEquals("Beach walk.mp4 1:05", text(row(list, 0), R.id.tv_name) + " " + text(row(list, 0), R.id.tv_duration));
		assertEquals("Tower climb.mp4 1:02:05", text(row(list, 1), R.id.tv_name) + " " + text(row(list, 1), R.id.tv_duration));
		assertEquals("Birthday.mp4 2:05", text(row(list, 2), R.id.tv_name) + " " + text(row(list, 2), R.id.tv_duration));
		assertEquals(Arrays.asList(1L, 2L, 3L), VideoList.al_id);
		assertEquals(Arrays.asList("Beach walk.mp4", "Tower climb.mp4", "Birthday.mp4"), VideoList.al_name);
		// The three static lists line up by position; these orientation codes are what
		// MyVideoViewTest maps to sensor landscape, portrait and unspecified.
		assertEquals(Arrays.asList(2, 1, 0), VideoList.al_orientation);
	}

	@Test
	public void thumbnailsReplaceThePlaceholderWhereTheStoreHasOne()
	{
		VideoList list = open();
		Drawable.ConstantState placeholder = list.getDrawable(R.drawable.video_ph).getConstantState();
		// Before the background work runs, the row shows the placeholder.
		assertSame(placeholder, image(row(list, 0)).getConstantState());
		// runAll executes the queued thumbnail tasks and idle delivers their results. After that,
		// positions 0 and 1 show 128x72 bitmaps, and position 2 keeps the placeholder.
		background.runAll();
		idle();
		for (int position = 0; position < 2; position++)
		{
			assertNotSame(placeholder, image(row(list, position)).getConstantState());
			Bitmap thumbnail = ((BitmapDrawable) image(row(list, position))).getBitmap();
			assertEquals("128x72", thumbnail.getWidth() + "x" + thumbnail.getHeight());
		}
		assertSame(placeholder, image(row(list, 2)).getConstantState());
	}

	@Test
	public void localTableGainsNewVideosKeepsStoredTimesAndDropsStaleRows()
	{
		open();
		sql("UPDATE video_data_table SET time = ? WHERE video_id = ?", 5000, 1);
		sql("INSERT INTO video_data_table (video_id, time) VALUES (?, ?)", 99, 700);
		// The second open keeps id 1's 5,000 ms and drops the row for id 99, which the store does
		// not hold.
		open();
		assertEquals("1:5000,2:0,3:0", times());
	}

	@Test
	public void longPressSelectsATapDeselectsOrOpensThePlayer()
	{
		VideoList list = open();
		// A long press shows only that row's edit strip. A tap on the selected row just deselects
		// it and starts nothing; a further tap opens the player with the row's index.
		row(list, 1).performLongClick();
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.ll_edit).getVisibility());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.ll_edit).getVisibility());
		row(list, 1).performClick();
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.ll_edit).getVisibility());
		assertNull(shadowOf(list).getNextStartedActivity());
		row(list, 1).performClick();
		Intent player = shadowOf(list).getNextStartedActivity();
		assertEquals(MyVideoView.class.getName(), player.getComponent().getClassName());
		assertEquals(1, player.getIntExtra("uri_pos", -1));
	}

	@Test
	public void deleteRemovesTheVideoEverywhereOnlyAfterOk()
	{
		VideoList list = open();
		row(list, 1).findViewById(R.id.ll_video_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to delete this video?", shadowOf(confirm).getMessage());
		// Cancel leaves the list, the local table and the store as they were, and shows no toast.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(3, list.video_list.getAdapter().getCount());
		assertEquals("1:0,2:0,3:0", times());
		assertNull(ShadowToast.getLatestToast());

		row(list, 1).findViewById(R.id.ll_video_delete).performClick();
		// OK removes id 2 from the adapter, the three static lists, the local table and the store,
		// and later rows move up, so position 1 is now Birthday.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Birthday.mp4", text(row(list, 1), R.id.tv_name));
		assertEquals(2, list.video_list.getAdapter().getCount());
		assertEquals(Arrays.asList(1L, 3L), VideoList.al_id);
		assertEquals(Arrays.asList("Beach walk.mp4", "Birthday.mp4"), VideoList.al_name);
		assertEquals(Arrays.asList(2, 0), VideoList.al_orientation);
		assertEquals("1:0,3:0", times());
		assertEquals(0, list.getContentResolver().query(Uri.parse(Media.EXTERNAL_CONTENT_URI + "/2"),
				null, null, null, null).getCount());
		assertEquals("Deleted successfully.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareOffersTheAppPictureAndStoreLink()
	{
		VideoList list = open();
		// Share opens a chooser that wraps ACTION_SEND, carrying the app picture as an
		// android.resource URI and the store link in the text.
		list.findViewById(R.id.iv_share).performClick();
		Intent chooser = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.parse("android.resource://com.brisavex.brvideoplayer/" + R.drawable.share_pic_vid),
				send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Check out BR Video Player: This is amazing! "
				+ "http://play.google.com/store/apps/details?id=com.brisavex.brvideoplayer",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void bannerAdIsRequested()
	{
		// The ad view shows "Test ad" only for a request that names a test device.
		assertEquals("Test ad", ((TextView) open().findViewById(R.id.adView_mini_player)).getText().toString());
	}
}
