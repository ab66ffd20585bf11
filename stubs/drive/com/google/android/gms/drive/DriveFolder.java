/*
 * Stand-in for Google Play services' Drive API (play-services-drive is not served): only the
 * members the app calls. It keeps what the app saves in a local folder, GoogleApiClient.folder.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DriveFolder
{
	private final File folder;

	DriveFolder(File folder)
	{
		this.folder = folder;
	}

	/** Stores the contents in the folder under the title. */
	public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet metadata, DriveApi.DriveContents contents)
	{
		boolean ok = true;
		folder.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(folder, metadata.title)))
		{
			contents.bytes.writeTo(out);
		}
		catch (IOException e)
		{
			ok = false;
		}
		return new PendingResult<>(new DriveFileResult(new Status(ok)));
	}

	public static class DriveFileResult
	{
		private final Status status;

		DriveFileResult(Status status)
		{
			this.status = status;
		}

		public Status getStatus()
		{
			return status;
		}
	}
}
