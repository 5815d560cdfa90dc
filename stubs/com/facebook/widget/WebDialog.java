/*
 * Stand-in for the Facebook SDK's web dialog, for running the app without the SDK or a network.
 * The feed dialog is a plain dialog that shows the post's name, description and link. Share
 * completes with a post id made for that post; Cancel completes without one.
 */
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog extends AlertDialog
{
	public interface OnCompleteListener
	{
		void onComplete(Bundle values, FacebookException error);
	}

	WebDialog(Context context, Bundle parameters, final OnCompleteListener listener)
	{
		super(context);
		setTitle(parameters.getString("name"));
		setMessage(parameters.getString("description") + "\n" + parameters.getString("link"));
		setButton(BUTTON_POSITIVE, "Share", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				Bundle values = new Bundle();
				values.putString("post_id", UUID.randomUUID().toString());
				listener.onComplete(values, null);
			}
		});
		setButton(BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				listener.onComplete(new Bundle(), null);
			}
		});
	}

	public static class FeedDialogBuilder
	{
		private final Context context;
		private final Bundle parameters;
		private OnCompleteListener listener;

		/**
		 * The session is ignored here; the SDK's builder uses it to authorize the post.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle parameters)
		{
			this.context = context;
			this.parameters = parameters;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener)
		{
			this.listener = listener;
			return this;
		}

		public WebDialog build()
		{
			return new WebDialog(context, parameters, listener);
		}
	}
}
