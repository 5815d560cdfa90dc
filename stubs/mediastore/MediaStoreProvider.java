/*
 * Stand-in for the device's media store, for running the app under Robolectric. It is not the
 * platform's provider: it keeps video rows and their thumbnail rows in an in-memory SQLite
 * database and answers the calls the app makes on the "media" authority.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Video.Thumbnails;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider
{
	private static final int VIDEOS = 1, VIDEO = 2, THUMBNAILS = 3;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static
	{
		MATCHER.addURI("media", "*/video/media", VIDEOS);
		MATCHER.addURI("media", "*/video/media/#", VIDEO);
		MATCHER.addURI("media", "*/video/thumbnails", THUMBNAILS);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate()
	{
		// A null name makes SQLiteOpenHelper keep this database in memory, so the store starts
		// empty for each provider, unlike a device's persistent media store.
		helper = new SQLiteOpenHelper(getContext(), null, null, 1)
		{
			@Override
			public void onCreate(SQLiteDatabase db)
			{
				db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _display_name TEXT,"
						+ " duration INTEGER, _data TEXT)");
				db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, video_id INTEGER,"
						+ " _data TEXT, width INTEGER, height INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
			{
			}
		};
		return true;
	}

	private static String table(Uri uri)
	{
		switch (MATCHER.match(uri))
		{
		case VIDEOS:
		case VIDEO:
			return "video";
		case THUMBNAILS:
			return "thumbnails";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder)
	{
		if (MATCHER.match(uri) == VIDEO)
		{
			selection = "_id = ?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
		}
		return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
				null, null, sortOrder);
	}

	/** A thumbnail row given without its size gets the width and height read from its image. */
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		if (MATCHER.match(uri) == THUMBNAILS && !values.containsKey(Thumbnails.WIDTH))
		{
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(values.getAsString(Thumbnails.DATA), bounds);
			values.put(Thumbnails.WIDTH, bounds.outWidth);
			values.put(Thumbnails.HEIGHT, bounds.outHeight);
		}
		long id = helper.getWritableDatabase().insert(table(uri), null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		if (MATCHER.match(uri) == VIDEO)
		{
			selection = "_id = ?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
		}
		return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		// Unlike query and delete here, update does not narrow a single-video URI to its id; only
		// the given selection picks rows.
		return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri)
	{
		// The platform's media store gives MIME types for its URIs; this stub gives null for every
		// URI.
		return null;
	}

	/** Opens the thumbnail image of the video that the URI names, as the platform's thumbnail loader asks. */
	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
			throws FileNotFoundException
	{
		Cursor c = query(Thumbnails.EXTERNAL_CONTENT_URI, new String[] { Thumbnails.DATA },
				"video_id = ?", new String[] { String.valueOf(ContentUris.parseId(uri)) }, null);
		try
		{
			if (!c.moveToFirst())
			{
				throw new FileNotFoundException("No thumbnail for " + uri);
			}
			File image = new File(c.getString(0));
			return new AssetFileDescriptor(ParcelFileDescriptor.open(image,
					ParcelFileDescriptor.MODE_READ_ONLY), 0, image.length());
		}
		finally
		{
			c.close();
		}
	}
}
