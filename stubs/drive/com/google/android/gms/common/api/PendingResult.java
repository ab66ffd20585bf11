/*
 * Stand-in for Google Play services' Drive API (play-services-drive is not served): only the
 * members the app calls. It keeps what the app saves in a local folder, GoogleApiClient.folder.
 */
package com.google.android.gms.common.api;

/** A result that is already there: the callback runs at once. */
public class PendingResult<R>
{
	private final R result;

	public PendingResult(R result)
	{
		this.result = result;
	}

	public void setResultCallback(ResultCallback<R> callback)
	{
		callback.onResult(result);
	}
}
