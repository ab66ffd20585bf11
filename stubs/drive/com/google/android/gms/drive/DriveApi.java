/*
 * Stand-in for Google Play services' Drive API (play-services-drive is not served): only the
 * members the app calls. It keeps what the app saves in a local folder, GoogleApiClient.folder.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;

public class DriveApi
{
	public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client)
	{
		return new PendingResult<>(new DriveContentsResult(new DriveContents()));
	}

	public DriveFolder getRootFolder(GoogleApiClient client)
	{
		return new DriveFolder(client.folder);
	}

	public static class DriveContents
	{
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		public java.io.OutputStream getOutputStream()
		{
			return bytes;
		}
	}

	public static class DriveContentsResult
	{
		private final DriveContents contents;

		DriveContentsResult(DriveContents contents)
		{
			this.contents = contents;
		}

		public Status getStatus()
		{
			return new Status(true);
		}

		public DriveContents getDriveContents()
		{
			return contents;
		}
	}
}
