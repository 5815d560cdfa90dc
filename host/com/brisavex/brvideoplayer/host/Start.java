/*
 * Drives the whole app under Robolectric and prints a text account of each screen. main hands this
 * class to JUnit's command-line runner, so run executes inside the Robolectric runner with the
 * app's resources. run fills the media store, builds the splash, advances the main looper's clock
 * two seconds, then builds whatever activity the splash started, from that same intent. AsyncTask
 * work is held in a paused executor and drained before the rows are read, so thumbnails have
 * loaded by then. Tests also call fillMediaStore to seed the same data.
 */
package com.brisavex.brvideoplayer.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Video;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavex.brvideoplayer.R;
import com.brisavex.brvideoplayer.Splash;
import com.brisavex.brvideoplayer.utils.Constants;
import com.brisavex.brvideoplayer.utils.DbHelper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app in its host, Robolectric, the way a device would: registers the media store
 * stand-in, fills it from the media list file named by -Dmedia.list, launches the splash and then
 * the activity it starts, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	public static void main(String[] args)
	{
		// JUnitCore.main runs the class and then calls System.exit with the result, so nothing
		// placed after this line would run.
		JUnitCore.main(Start.class.getName());
	}

	/**
	 * Registers the media store stand-in and fills it from a list file. Each line of the list:
	 * display name|duration in ms[|thumbnail image beside the list].
	 */
	public static void fillMediaStore(File list) throws Exception
	{
		// The provider is registered under the "media" authority, which the MediaStore content
		// URIs name, so both the inserts below and the app's own queries reach it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		for (String line : Files.readAllLines(list.toPath()))
		{
			// Blank lines are skipped. Any other line needs at least two fields, or field[1]
			// throws ArrayIndexOutOfBoundsException. A duration that is not a number throws
			// NumberFormatException, and either error ends the whole fill.
			if (line.trim().isEmpty())
			{
				continue;
			}
			// split takes a regular expression, so the bar is escaped. For example, "Beach
			// walk.mp4|65000|beach.png" gives three fields.
			String[] field = line.split("\\|");
			ContentValues video = new ContentValues();
			video.put(Video.Media.DISPLAY_NAME, field[0].trim());
			video.put(Video.Media.DURATION, Long.parseLong(field[1].trim()));
			// The returned URI ends with the new row's id, which parseId reads below to tie the
			// thumbnail row to this video.
			Uri uri = resolver.insert(Video.Media.EXTERNAL_CONTENT_URI, video);
			if (field.length > 2)
			{
				ContentValues thumb = new ContentValues();
				thumb.put(Video.Thumbnails.VIDEO_ID, ContentUris.parseId(uri));
				// The image is resolved against the list file's folder. getAbsoluteFile is needed
				// because a bare file name such as "videos.txt" has no parent.
				thumb.put(Video.Thumbnails.DATA,
						new File(list.getAbsoluteFile().getParentFile(), field[2].trim()).getPath());
				resolver.insert(Video.Thumbnails.EXTERNAL_CONTENT_URI, thumb);
			}
		}
	}

	@Test
	public void run() throws Exception
	{
		fillMediaStore(new File(System.getProperty("media.list")));
		// Background work queues here until runAll, so the run decides when the list's thumbnail
		// tasks execute.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		Activity splash = Robolectric.buildActivity(Splash.class).setup().get();

		TextView title = splash.findViewById(R.id.textView1);
		// This only tells a custom face from none or the default; it does not check which font was
		// loaded.
		boolean fontLoaded = title.getTypeface() != null && title.getTypeface() != Typeface.DEFAULT;
		System.out.println("Splash: \"" + title.getText() + "\", font BRADHITC.TTF "
				+ (fontLoaded ? "loaded" : "not loaded"));
		// Two seconds of looper time lets the splash's delayed start run. If nothing was started,
		// next is null and the line below throws NullPointerException.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("After 2 s: starts " + next.getComponent().getShortClassName()
				+ (splash.isFinishing() ? ", splash finished" : ", splash still open"));

		// The class is loaded from the intent's component and built with that intent, so its
		// extras arrive as they would on a device.
		Activity list = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		background.runAll();
		// runAll executes the queued background work, and idle then delivers the results it posted
		// to the main thread.
		shadowOf(Looper.getMainLooper()).idle();

		ListView rows = list.findViewById(R.id.lv_video_list);
		ListAdapter adapter = rows.getAdapter();
		// Drawables loaded from the same resource share one constant state, so an identity check
		// tells the placeholder apart from a loaded image.
		Drawable.ConstantState placeholder = list.getDrawable(R.drawable.video_ph).getConstantState();
		System.out.println("Video list: " + adapter.getCount() + " rows");
		for (int i = 0; i < adapter.getCount(); i++)
		{
			View row = adapter.getView(i, null, rows);
			Drawable image = ((ImageView) row.findViewById(R.id.iv_image)).getDrawable();
			// Any image other than the placeholder is cast to BitmapDrawable; a different drawable
			// type would throw ClassCastException.
			String shown = image.getConstantState() == placeholder ? "placeholder"
					: "thumbnail " + ((BitmapDrawable) image).getBitmap().getWidth() + "x"
							+ ((BitmapDrawable) image).getBitmap().getHeight();
			System.out.println("  " + ((TextView) row.findViewById(R.id.tv_name)).getText() + "  "
					+ ((TextView) row.findViewById(R.id.tv_duration)).getText() + "  " + shown);
		}
		// Opens the local database with the app's own name and version, so this counts the rows
		// that the list activity keeps.
		System.out.println("Local table: " + DatabaseUtils.queryNumEntries(new DbHelper(list,
				Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION).getReadableDatabase(),
				Constants.VIDEO_DATA_TABLE) + " rows");
	}
}
