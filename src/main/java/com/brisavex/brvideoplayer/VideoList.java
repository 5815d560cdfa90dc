/*
 * Lists the device's videos from MediaStore, skipping names ending in ".mkv" (a case-sensitive
 * match) and zero-duration entries, and copies each id, name and orientation into static lists
 * kept parallel by index. While listing, it makes sure each video has a row with time 0 in the
 * local table, then deletes rows whose ids were not listed. A background task fills in thumbnails
 * and refreshes the adapter after each one. In the list, a long press selects a row and shows its
 * edit bar; a tap opens MyVideoView with the row's position. Delete removes the database row, the
 * MediaStore entry and the same index from all four lists.
 */
package com.brisavex.brvideoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.Media;
import android.provider.MediaStore.Video.VideoColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brisavex.brvideoplayer.utils.Constants;
import com.brisavex.brvideoplayer.utils.DbHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class VideoList extends Activity implements OnClickListener
{
	/**
	 * One entry per listed video; its indices line up with al_id, al_name, al_orientation and the
	 * "uri_pos" sent to the player.
	 */
	ArrayList<VideoData> al;
	ListView video_list;
	ArrayAdapter<VideoData> adapter;
	SQLiteDatabase db;
	DbHelper dbHelper;
	/**
	 * onCreate replaces these lists, and the delete handler removes the same index from each, so
	 * they stay aligned with al.
	 */
	static ArrayList<Long> al_id;
	static ArrayList<String> al_name;
	static ArrayList<Integer> al_orientation;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_list);
		video_list = (ListView) findViewById(R.id.lv_video_list);

		Uri video_uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		// Column order sets the indexes read below: 0 name, 1 duration, 2 _ID, 3 DATA.
		Cursor c = getContentResolver().query(video_uri, new String[]
																{ VideoColumns.DISPLAY_NAME, VideoColumns.DURATION, VideoColumns._ID,
																		VideoColumns.DATA }, null, null, null);
		al = new ArrayList<VideoData>();
		al_name = new ArrayList<String>();
		al_id = new ArrayList<Long>();
		al_orientation = new ArrayList<Integer>();
		dbHelper = new DbHelper(this, Constants.DATABASE_NAME, null,
				Constants.DATABASE_VERSION);
		db = dbHelper.getWritableDatabase();
		while (c.moveToNext())
		{
			if (!c.getString(0).endsWith(".mkv") && c.getLong(1) != 0)
			{
				// Only the first thumbnail row for this video id is read.
				Cursor c1 = getContentResolver().query(
						Video.Thumbnails.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Video.Thumbnails.DATA,
								MediaStore.Video.Thumbnails.WIDTH,
								MediaStore.Video.Thumbnails.HEIGHT },
						Video.Thumbnails.VIDEO_ID + " = " + c.getLong(2), null,
						null);
				VideoData vd = new VideoData();
				vd.name = c.getString(0);
				vd.duration = c.getLong(1);
				vd.id = c.getLong(2);
				// With no thumbnail row, orientation stays 0; a 320x240 thumbnail gives 2, and
				// 240x320 or an equal size gives 1.
				if (c1.getCount() > 0)
				{
					c1.moveToNext();
					vd.video_thumb = c1.getString(0);
					// wider than high: landscape (2), otherwise portrait (1)
					if(c1.getInt(1)>c1.getInt(2))
					{
						vd.orientation = 2;
					}
					else
					{
						vd.orientation = 1;
					}
				}
				else
				{
					vd.video_thumb = "no_thumb";
				}
				al.add(vd);
				al_id.add(vd.id);
				al_name.add(vd.name);
				al_orientation.add(vd.orientation);

				// A row is inserted only when none exists for this id, so a time already stored
				// for a known video is kept.
				Cursor c2 = db.query(Constants.VIDEO_DATA_TABLE, new String[]
																			{ Constants.VIDEO_ID }, Constants.VIDEO_ID + " = "
						+ vd.id, null, null, null, null);
				if (c2.getCount() == 0)
				{
					ContentValues cv = new ContentValues();
					cv.put(Constants.VIDEO_ID, vd.id);
					cv.put(Constants.TIME, 0);
					db.insert(Constants.VIDEO_DATA_TABLE, null, cv);
				}
				c1.close();
				c2.close();
			}
		}
		// Closed here and reopened below for the cleanup pass.
		db.close();
		c.close();
		adapter = new MyAdapter(this, R.layout.video_list_cell, al);
		video_list.setAdapter(adapter);

		ImageView share = (ImageView) findViewById(R.id.iv_share);
		share.setOnClickListener(this);

		//Create the ad.
		AdView mAdView = (AdView) findViewById(R.id.adView_mini_player);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build();
		mAdView.loadAd(adRequest);
		// doInBackground fills in thumbnails off the main thread; publishProgress makes
		// onProgressUpdate refresh the list on the UI thread after each one.
		new AsyncTask<Object, Integer, Void>()
		{
			// A copy taken on the main thread, so a delete while thumbnails load cannot shift the
			// indices below. The items themselves are shared with the adapter.
			ArrayList<VideoData> al = new ArrayList<VideoData>(VideoList.this.al);

			@Override
			protected Void doInBackground(Object... params)
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 8;
				options.inJustDecodeBounds = true;
				for(int i = 0; i<al.size(); i++)
				{
					VideoData vd = al.get(i);
					vd.thumbnail = Video.Thumbnails.getThumbnail(getContentResolver(), vd.id,
							Video.Thumbnails.MICRO_KIND, options);
					// Scales the fetched thumbnail to 128 by 72.
					vd.thumbnail = ThumbnailUtils.extractThumbnail(vd.thumbnail, 128, 72);
					// Stores the same object again; the adapter sees the new bitmap because the
					// items are shared with it.
					al.set(i, vd);
					publishProgress(1);
				}
				return null;
			}

			protected void onProgressUpdate(Integer... msg)
			{
				adapter.notifyDataSetChanged();
				super.onProgressUpdate(msg);
			}

			protected void onPostExecute(Void msg)
			{
				adapter.notifyDataSetChanged();
			}
		}.execute(null, null, null);

		// Deleting entrys from the database....
		db = dbHelper.getWritableDatabase();
		// Removes stale rows: with stored ids 5 and 9 and al_id [5], the row for 9 is deleted.
		// This runs right after execute, while the thumbnail task may still be working.
		Cursor cc = db.query(Constants.VIDEO_DATA_TABLE, new String[]
																{ Constants.VIDEO_ID }, null, null, null, null, null);
		while(cc.moveToNext())
		{
			// indexOf compares by Long.equals, so boxed ids match by value.
			if(al_id.indexOf(cc.getLong(0))==-1)
			{
				System.out.println(al_id.indexOf(cc.getLong(0)));
				db.delete(Constants.VIDEO_DATA_TABLE, Constants.VIDEO_ID+" = "+cc.getLong(0), null);
			}
		}
		cc.close();
		db.close();
	}

	private class MyAdapter extends ArrayAdapter<VideoData>
	{

		/**
		 * The same list given to super, so al.remove in the delete handler changes what the
		 * adapter shows.
		 */
		ArrayList<VideoData> al;

		public MyAdapter(Context context, int textViewResourceId, ArrayList<VideoData> objects)
		{
			super(context, textViewResourceId, objects);
			al = objects;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// A recycled view may have shown another row, so the image, texts, listeners and edit
			// bar visibility are all set again on each call.
			View v = convertView;
			if (v == null)
			{
				v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.video_list_cell, null);
			}
			ImageView iv = (ImageView) v.findViewById(R.id.iv_image);
			if (al.get(position).thumbnail != null)
			{
				iv.setImageBitmap(al.get(position).thumbnail);
			}
			else
			{
				iv.setImageResource(R.drawable.video_ph);
			}
			TextView name = (TextView) v.findViewById(R.id.tv_name);
			name.setText(al.get(position).name);
			TextView duration = (TextView) v.findViewById(R.id.tv_duration);

			duration.setText(Utilities.formatTimeMillis(al.get(position).duration));

			v.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					// A tap on a selected row only clears the selection; otherwise it opens the
					// player at this position.
					if (al.get(position).is_selected)
					{
						al.get(position).is_selected = false;
						adapter.notifyDataSetChanged();
					}
					else
					{
						Intent i = new Intent(VideoList.this, MyVideoView.class);
						i.putExtra("uri_pos", position);
						startActivity(i);
					}
				}
			});

			LinearLayout edit = (LinearLayout) v.findViewById(R.id.ll_edit);
			if (al.get(position).is_selected)
			{
				edit.setVisibility(View.VISIBLE);
			}
			else
			{
				edit.setVisibility(View.GONE);
			}

			v.setOnLongClickListener(new OnLongClickListener()
			{

				@Override
				public boolean onLongClick(View v)
				{
					// Returning true consumes the long press, so the tap listener does not also
					// fire.
					al.get(position).is_selected = true;
					adapter.notifyDataSetChanged();
					return true;
				}
			});

			final LinearLayout delete = (LinearLayout) v.findViewById(R.id.ll_video_delete);
			delete.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					new AlertDialog.Builder(VideoList.this).setTitle(getResources().getString(R.string.app_name))
							.setIcon(R.drawable.app_icon).setMessage("Do you want to delete this video?")
							.setNegativeButton("Cancel", null)
							.setPositiveButton("OK", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface arg0, int arg1)
								{
									// Delete order: database row, then the MediaStore entry, then
									// the same index in all four lists, then a refresh.
									DbHelper dbh = new DbHelper(VideoList.this, Constants.DATABASE_NAME,
											null, Constants.DATABASE_VERSION);
									SQLiteDatabase db = dbh.getWritableDatabase();
									db.delete(Constants.VIDEO_DATA_TABLE, Constants.VIDEO_ID + " = "
											+ al.get(position).id, null);
									db.close();
									// Builds the item URI by appending the id, e.g.
									// EXTERNAL_CONTENT_URI followed by "/42".
									Uri uri = Uri.parse(Media.EXTERNAL_CONTENT_URI + "/" + al.get(position).id);
									getContentResolver().delete(uri, null, null);
									al.remove(position);
									al_id.remove(position);
									al_orientation.remove(position);
									al_name.remove(position);
									adapter.notifyDataSetChanged();
									Toast.makeText(VideoList.this, "Deleted successfully.", Toast.LENGTH_SHORT)
											.show();
								}
							}).create().show();
				}
			});

			return v;
		}

	}

	/**
	 * One video's row data; thumbnail stays null until the background task sets it, and
	 * orientation is 0 (no thumbnail row), 1 (portrait) or 2 (landscape).
	 */
	class VideoData
	{
		public long id;
		String video_uri;
		String name;
		Long duration;
		String video_thumb;
		Bitmap thumbnail;
		/**
		 * True after a long press; makes getView show the edit bar for this row.
		 */
		boolean is_selected;
		int orientation;
	}

	/**
	 * Only the share icon is handled: it sends a drawable from this package plus a store link
	 * through a chooser.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_share:
			// An android.resource URI built from the package name and the drawable's resource id.
			String assetURI = "android.resource://" + getPackageName() + "/" + R.drawable.share_pic_vid;
			Uri assetUri = Uri.parse(assetURI);

			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("image/jpeg");
			sharingIntent.putExtra(Intent.EXTRA_STREAM, assetUri);
			sharingIntent.putExtra(Intent.EXTRA_TEXT, "Check out BR Video Player: This is amazing! http://play.google.com/store/apps/details?id="+getPackageName());
			startActivity(Intent.createChooser(sharingIntent, "Share using"));
			break;

		default:
			break;
		}
	}
}
