/*
 * Stand-in for the Facebook SDK's sign-in session, for running the app without the SDK or a
 * network. There is no login screen: opening for publish opens the session at once, makes it the
 * active one and reports OPENED to the request's callback. Nothing here closes a session.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class Session
{
	private static Session activeSession;
	private SessionState state = SessionState.CREATED;

	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest
	{
		StatusCallback callback;

		public OpenRequest(Activity activity)
		{
		}

		/** No sign-in asks for permissions here. */
		public OpenRequest setPermissions(List<String> permissions)
		{
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback)
		{
			this.callback = callback;
			return this;
		}
	}

	public Session(Context context)
	{
	}

	public static Session getActiveSession()
	{
		return activeSession;
	}

	public boolean isOpened()
	{
		return state == SessionState.OPENED;
	}

	public boolean isClosed()
	{
		// Always false here; the SDK reports true once a session is closed.
		return false;
	}

	public void openForPublish(OpenRequest request)
	{
		state = SessionState.OPENED;
		activeSession = this;
		if (request.callback != null)
		{
			request.callback.call(this, state, null);
		}
	}

	/** No login activity is started, so there is no result to finish. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		return false;
	}
}
