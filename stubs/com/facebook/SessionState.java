/* Stand-in for the Facebook SDK's session states, for running the app without the SDK. */
package com.facebook;

public enum SessionState
{
	/**
	 * Only two states here; the SDK's enum also has opening and closed states.
	 */
	CREATED, OPENED
}
