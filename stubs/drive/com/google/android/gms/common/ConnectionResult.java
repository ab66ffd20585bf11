/*
 * Stand-in for Google Play services' Drive API (play-services-drive is not served): only the
 * members the app calls. It keeps what the app saves in a local folder, GoogleApiClient.folder.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult
{
	private final int errorCode;

	public ConnectionResult(int errorCode)
	{
		this.errorCode = errorCode;
	}

	public boolean hasResolution()
	{
		return false;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
	{
		throw new IntentSender.SendIntentException("no resolution");
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
