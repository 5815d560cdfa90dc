/* Stand-in for the Facebook SDK's error type, for running the app without the SDK. */
package com.facebook;

public class FacebookException extends RuntimeException
{
}
