/*
 * Stand-in for Google Play services' Drive API (play-services-drive is not served): only the
 * members the app calls. It keeps what the app saves in a local folder, GoogleApiClient.folder.
 */
package com.google.android.gms.drive;

public class MetadataChangeSet
{
	final String title;

	MetadataChangeSet(String title)
	{
		this.title = title;
	}

	public static class Builder
	{
		private String title;

		public Builder setMimeType(String mime)
		{
			return this;
		}

		public Builder setTitle(String title)
		{
			this.title = title;
			return this;
		}

		public MetadataChangeSet build()
		{
			return new MetadataChangeSet(title);
		}
	}
}
