/*
 * Stand-in for Google Play services' Drive API (play-services-drive is not served): only the
 * members the app calls. It keeps what the app saves in a local folder, GoogleApiClient.folder.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import java.io.File;

public class GoogleApiClient
{
	/** Where the stand-in's "Drive" keeps its files. */
	public final File folder;

	GoogleApiClient(File folder)
	{
		this.folder = folder;
	}

	public static class Builder
	{
		private final Context context;

		public Builder(Context context)
		{
			this.context = context;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(new File(context.getFilesDir(), "Drive"));
		}
	}
}
