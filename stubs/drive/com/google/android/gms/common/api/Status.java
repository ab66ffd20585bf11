/*
 * Stand-in for Google Play services' Drive API (play-services-drive is not served): only the
 * members the app calls. It keeps what the app saves in a local folder, GoogleApiClient.folder.
 */
package com.google.android.gms.common.api;

public class Status
{
	private final boolean success;

	public Status(boolean success)
	{
		this.success = success;
	}

	public boolean isSuccess()
	{
		return success;
	}
}
