/*
 * Plays one video, either from the launching intent's data URI or from the media-store entry at
 * index "uri_pos" of the parallel VideoList lists (al_id, al_name, al_orientation), with top and
 * bottom control bars that slide away after five seconds without a tap. For list videos, onPause
 * stores the playback position in a database table keyed by video id, and onCreate reads it back
 * to offer a resume dialog; completion resets it to 0 and moves to the next entry, wrapping to the
 * first. A Handler runnable refreshes the seek bar and elapsed time every 100 ms from onPrepared
 * or onResume until onPause or onStop removes it. All taps go through one onClick, which also
 * restarts the hide timer, and the share button opens a publish session before showing a feed
 * dialog.
 */
package com.brisavex.brvideoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore.Video.Media;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.brisavex.brvideoplayer.utils.Constants;
import com.brisavex.brvideoplayer.utils.DbHelper;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import java.util.Arrays;

public class MyVideoView extends Activity implements View.OnClickListener {
	VideoView mVideo;
	TextView duration, start_time;
	ImageView play_pause, prev, next, expand;
	LinearLayout animation_block, animation_block_top;
	SeekBar seek;
	/**
	 * Index of the current video in the VideoList lists; meaningful only when the intent carries
	 * no data URI.
	 */
	int pos;
	Runnable notification;
	DbHelper dbHelper;
	SQLiteDatabase db;
	/**
	 * Tracks whether the play button shows the pause icon, so the play button knows whether to
	 * pause or start.
	 */
	boolean is_running = false;
	Session mFacebookSession;
	/**
	 * True while the control bars are hidden, so a tap on the parent frame knows which way to
	 * slide them.
	 */
	boolean is_fullscreen;
	String video_name = "";
	/**
	 * Playback position in milliseconds, loaded from the database in onCreate and overwritten with
	 * the live position in each onPause.
	 */
	int resumePosition = 0;
	Handler hideHandler, handler;
	Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hideController();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_video_view);
		// The helper is kept, but each read or write below opens a database and closes it right
		// after use.
		dbHelper = new DbHelper(this, Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION);
		ImageView back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(this);
		duration = (TextView) findViewById(R.id.tv_duration);
		start_time = (TextView) findViewById(R.id.tv_start_time);
		animation_block = (LinearLayout) findViewById(R.id.ll_animation_block);
		animation_block_top = (LinearLayout) findViewById(R.id.ll_animation_block_top);
		prev = (ImageView) findViewById(R.id.iv_prev);
		prev.setOnClickListener(this);
		next = (ImageView) findViewById(R.id.iv_next);
		next.setOnClickListener(this);
		expand = (ImageView) findViewById(R.id.iv_expand);
		expand.setOnClickListener(this);
		seek = (SeekBar) findViewById(R.id.seekBar1);
		if (getIntent() != null) {
			pos = getIntent().getIntExtra("uri_pos", 0);
		}
		mVideo = (VideoView) findViewById(R.id.videoView1);
		FrameLayout parent = (FrameLayout) findViewById(R.id.fl_parent);
		parent.setOnClickListener(this);
		play_pause = (ImageView) findViewById(R.id.iv_play);
		play_pause.setOnClickListener(this);
		// A data URI means the video came from outside the list, so no orientation, saved position
		// or list navigation applies to it.
		if (getIntent().getData() != null) {
			mVideo.setVideoURI(getIntent().getData());
		} else {
			// The URI is the external video content URI plus "/" and the stored id, so id 42
			// addresses row 42 of the media store.
			mVideo.setVideoURI(Uri.parse(Media.EXTERNAL_CONTENT_URI + "/"
					+ String.valueOf(VideoList.al_id.get(pos))));
			// Orientation code 1 forces portrait and 2 forces sensor landscape; any other value
			// leaves the orientation unchanged.
			if (VideoList.al_orientation.get(pos) == 1) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (VideoList.al_orientation.get(pos) == 2) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
			// Only the first matching row is read; with no row resumePosition stays 0 and playback
			// starts without a dialog.
			db = dbHelper.getReadableDatabase();
			Cursor c = db.query(Constants.VIDEO_DATA_TABLE, new String[] { Constants.TIME },
					Constants.VIDEO_ID + " = " + String.valueOf(VideoList.al_id.get(pos)),
					null, null, null, null);
			if (c.getCount() > 0) {
				c.moveToNext();
				resumePosition = c.getInt(0);
			}
			c.close();
			db.close();
		}
		// With a saved position, playback waits for the dialog choice; both buttons start playback
		// and differ only in the seek target.
		if (resumePosition > 0) {
			play_pause.setImageResource(R.drawable.play1);
			new AlertDialog.Builder(this)
					.setTitle(VideoList.al_name.get(pos))
					.setMessage(
							"Do you wish to resume from where you stopped?")
					.setPositiveButton("RESUME",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									play_pause
											.setImageResource(R.drawable.pause1);
									is_running = true;
									mVideo.seekTo(resumePosition);
									mVideo.requestFocus();
									mVideo.start();
								}
							})
					.setNegativeButton("START OVER",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									play_pause
											.setImageResource(R.drawable.pause1);
									is_running = true;
									mVideo.seekTo(0);
									mVideo.requestFocus();
									mVideo.start();
								}
							}).show();

		} else {
			is_running = true;
			mVideo.requestFocus();
			mVideo.start();
		}

		hideHandler = new Handler();
		// Controls hide automatically five seconds after launch; onClick pushes this deadline back
		// on every tap.
		hideHandler.postDelayed(hideRunnable, 5000);
		mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				duration.setText(Utilities.formatTimeMillis(mp.getDuration()));
				// The seek bar's range is the duration in milliseconds, so its progress values can
				// be passed straight to seekTo.
				seek.setMax(mVideo.getDuration());
				startPlayProgressUpdater();
			}
		});

		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only drags by the user seek the video; the updater's own setProgress calls
				// arrive with fromUser false, so they cause no seek.
				if (fromUser) {
					seekBar.setProgress(progress);
					mVideo.seekTo(progress);
				}
			}
		});

		mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Completion is handled only for list playback. Resetting the stored time to 0
				// stops a finished video from offering resume next time.
				if (getIntent().getData() == null) {
					db = dbHelper.getWritableDatabase();
					ContentValues cv = new ContentValues();
					cv.put(Constants.TIME, 0);
					db.update(Constants.VIDEO_DATA_TABLE, cv,
							Constants.VIDEO_ID + " = "
									+ String.valueOf(VideoList.al_id.get(pos)),
							null);
					db.close();
					pos++;
					if (pos < VideoList.al_id.size()) {
						mVideo.setVideoURI(Uri.parse(Media.EXTERNAL_CONTENT_URI
								+ "/"
								+ String.valueOf(VideoList.al_id.get(pos))));
						mVideo.start();
					} else {
						// After the last entry, the index wraps to 0. Playback is marked stopped
						// and the play icon shown, but the video is started and paused after 500
						// ms so a frame appears.
						pos = 0;
						mVideo.setVideoURI(Uri.parse(Media.EXTERNAL_CONTENT_URI
								+ "/"
								+ String.valueOf(VideoList.al_id.get(pos))));
						mVideo.requestFocus();
						is_running = false;
						play_pause.setImageResource(R.drawable.play1);
						mVideo.start();
						// briefly start the first video so it shows a frame, then pause it
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								mVideo.pause();
							}
						}, 500);
					}
					video_name = VideoList.al_name.get(pos);
					((TextView) findViewById(R.id.tv_name)).setText(video_name);
				}

			}

		});
		TextView name = (TextView) findViewById(R.id.tv_name);
		if (getIntent().getData() == null) {
			video_name = VideoList.al_name.get(pos);
		} else {
			// For an external URI the label is the URI's last path segment, such as the file name
			// or id.
			video_name = getIntent().getData().getLastPathSegment();
		}
		name.setText(video_name);

		ImageView fb = (ImageView) findViewById(R.id.iv_fb);
		fb.setOnClickListener(this);

	}

	/**
	 * Sets both bars GONE and then slides them out with fill-after: the bottom bar moves down by
	 * twice its height and the top bar moves up by twice its height, over 500 ms.
	 */
	private void hideController() {
		is_fullscreen = true;
		animation_block.setVisibility(View.GONE);
		animation_block_top.setVisibility(View.GONE);
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 2.0f);

		TranslateAnimation animation1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,

				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -2.0f);

		animation.setDuration(500);
		animation.setFillAfter(true);
		animation.setInterpolator(new DecelerateInterpolator());
		animation1.setDuration(500);
		animation1.setFillAfter(true);
		animation1.setInterpolator(new DecelerateInterpolator());
		animation_block.startAnimation(animation);
		animation_block_top.startAnimation(animation1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Turns immersive mode on only while it is off, as a second toggle would turn it off again.
		if ((getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
			toggleHideyBar();
		}
		startPlayProgressUpdater();
		// Seeks to the position loaded in onCreate, or to where playback was when the player last
		// paused.
		mVideo.seekTo(resumePosition);
	}

	/**
	 * Each flag is flipped with XOR, so two calls restore the original state. Hide-navigation is
	 * flipped from API 14, fullscreen from 16 and immersive-sticky above 18; the enabled check
	 * only chooses the log message.
	 */
	public void toggleHideyBar() {
		int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
		int newUiOptions = uiOptions;
		boolean isImmersiveModeEnabled = ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
		if (isImmersiveModeEnabled) {
			Log.i("BR", "Turning immersive mode mode off. ");
		} else {
			Log.i("BR", "Turning immersive mode mode on.");
		}
		if (Build.VERSION.SDK_INT >= 14) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		if (Build.VERSION.SDK_INT >= 16) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if (Build.VERSION.SDK_INT > 18) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
	}

	/**
	 * Each call replaces both the handler and the runnable fields, so a later removeCallbacks
	 * cancels only the loop started by the most recent call.
	 */
	public void startPlayProgressUpdater() {
		seek.setProgress(mVideo.getCurrentPosition());
		handler = new Handler();
		notification = new Runnable() {
			@Override
			public void run() {
				start_time.setText(Utilities
						.formatTimeMillis(mVideo.getCurrentPosition()));
				seek.setProgress(mVideo.getCurrentPosition());
				// The runnable reposts itself, so it keeps updating every 100 ms until removed in
				// onPause or onStop.
				handler.postDelayed(notification, 100);
			}
		};
		handler.postDelayed(notification, 100);

	}

	@Override
	public void onClick(View v) {
		// Any tap, on any control, restarts the five-second hide countdown.
		hideHandler.removeCallbacks(hideRunnable);
		hideHandler.postDelayed(hideRunnable, 5000);
		switch (v.getId()) {
		case R.id.fl_parent:
			if (is_fullscreen) {
				is_fullscreen = false;
				animation_block.setVisibility(View.VISIBLE);
				animation_block_top.setVisibility(View.VISIBLE);
				// The reverse of hideController: the bars start two heights away and slide back to
				// their place.
				TranslateAnimation animation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 2.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);

				TranslateAnimation animation1 = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,

						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, -2.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);

				animation.setDuration(500);
				animation.setFillAfter(true);
				animation.setInterpolator(new DecelerateInterpolator());
				animation1.setDuration(500);
				animation1.setFillAfter(true);
				animation1.setInterpolator(new DecelerateInterpolator());
				animation_block.startAnimation(animation);
				animation_block_top.startAnimation(animation1);
			} else {
				hideController();
			}
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_prev:
			// Previous works only for list playback and stops at the first entry without wrapping.
			if (getIntent().getData() == null && pos > 0) {
				pos--;
				mVideo.setVideoURI(Uri.parse(Media.EXTERNAL_CONTENT_URI + "/"
						+ String.valueOf(VideoList.al_id.get(pos))));
				mVideo.start();
				play_pause.setImageResource(R.drawable.pause1);
				is_running = true;
				video_name = VideoList.al_name.get(pos);
				((TextView) findViewById(R.id.tv_name)).setText(video_name);
			}
			break;
		case R.id.iv_play:
			if (is_running) {
				play_pause.setImageResource(R.drawable.play1);
				is_running = false;
				mVideo.pause();

			} else {
				play_pause.setImageResource(R.drawable.pause1);
				is_running = true;
				mVideo.start();
			}
			break;
		case R.id.iv_next:
			if (getIntent().getData() == null) {
				// Passing the end wraps to index 0, but unlike completion the first video keeps
				// playing.
				pos++;
				if (pos < VideoList.al_id.size()) {
					mVideo.setVideoURI(Uri.parse(Media.EXTERNAL_CONTENT_URI
							+ "/"
							+ String.valueOf(VideoList.al_id.get(pos))));
					mVideo.start();
					play_pause.setImageResource(R.drawable.pause1);
				} else {
					pos = 0;
					mVideo.setVideoURI(Uri.parse(Media.EXTERNAL_CONTENT_URI
							+ "/"
							+ String.valueOf(VideoList.al_id.get(pos))));
					mVideo.requestFocus();
					mVideo.start();
					play_pause.setImageResource(R.drawable.pause1);
				}
				is_running = true;
				video_name = VideoList.al_name.get(pos);
				((TextView) findViewById(R.id.tv_name)).setText(video_name);
			}
			break;
		case R.id.iv_expand:
			// The requested orientation is the opposite of the current configuration, so repeated
			// taps alternate.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;
		case R.id.iv_fb:
			// No network shows the alert from checkNetworkConnection and skips the share.
			if (checkNetworkConnection()) {
				Session.OpenRequest request = new Session.OpenRequest(this);
				request.setPermissions(Arrays.asList("publish_actions"));
				request.setCallback(new Session.StatusCallback() {

					@Override
					public void call(final Session session,
							SessionState state, Exception exception) {
						// The callback runs on session state changes; the feed dialog is built
						// only once the session is open.
						if (session.isOpened()) {
							Bundle bundle = new Bundle();
							bundle.putString("name", getResources()
									.getString(R.string.app_name));
							bundle.putString("picture",
									"http://images.example/share/fg.png");
							bundle.putString("description", "Now watching "
									+ video_name);
							bundle.putString("link",
									"http://play.google.com/store/apps/details?id="
											+ getPackageName());
							WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(
									MyVideoView.this, session, bundle))
									.setOnCompleteListener(
											new WebDialog.OnCompleteListener() {

												@Override
												public void onComplete(
														Bundle values,
														FacebookException error) {
													System.out
															.println("Complete "
																	+ error
																	+ "Values "
																	+ values);
													// A toast appears only when there is no error and a
													// non-empty post_id; a missing post_id shows
													// nothing.
													if (error == null) {
														try {
															if (values.getString(
																	"post_id")
																	.length() > 0) {
																Toast.makeText(
																		MyVideoView.this,
																		"Shared successfully.",
																		Toast.LENGTH_SHORT)
																		.show();
															}
														} catch (NullPointerException ex) {

														}
													}

												}

											}).build();
							feedDialog.show();

						}
					}
				});

				mFacebookSession = Session.getActiveSession();
				// The active session is reused unless there is none or it is closed.
				if (mFacebookSession == null || mFacebookSession.isClosed()) {
					mFacebookSession = new Session(this);
				}
				mFacebookSession.openForPublish(request);

			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("", "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		// Forwards the result to the session so the login and permission flow started by
		// openForPublish can finish.
		mFacebookSession.onActivityResult(this, requestCode, resultCode, data);
	}

	private boolean checkNetworkConnection() {
		final ConnectivityManager connMgr = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		final NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
		boolean isConnected = false;
		try {
			// A null active network means no connection: the alert is shown and false is returned.
			isConnected = activeNetwork.isConnectedOrConnecting();
		} catch (NullPointerException e) {
			new AlertDialog.Builder(this)
					.setTitle("Alert")
					.setMessage("Internet connection not available !")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
								}
							})
					.setIcon(android.R.drawable.stat_notify_error).show();
		}
		return isConnected;
	}

	@Override
	protected void onPause() {
		super.onPause();
		is_running = false;
		play_pause.setImageResource(R.drawable.play1);
		// The position is captured before pause and stored against the current video's id, so it
		// can be offered for resume on the next launch. onResume seeks back to it.
		int x = mVideo.getCurrentPosition();
		resumePosition = x;
		// Positions are saved only for list videos, as external URIs have no id in the table.
		if (getIntent().getData() == null) {
			db = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(Constants.TIME, x);
			db.update(Constants.VIDEO_DATA_TABLE, cv,
					Constants.VIDEO_ID + " = "
							+ String.valueOf(VideoList.al_id.get(pos)), null);
			db.close();
		}
		mVideo.pause();
		// Stops the 100 ms progress loop; onResume starts a new one.
		handler.removeCallbacks(notification);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels the pending auto-hide and the progress loop so neither runs while the activity
		// is stopped.
		hideHandler.removeCallbacks(hideRunnable);
		is_running = false;
		play_pause.setImageResource(R.drawable.play1);
		handler.removeCallbacks(notification);
	}

}
