/*
 * Holds one page of a Drive file listing with its next page token, and copies the audio files into
 * rows for storage. GoogleDriveFileData also serves as a list item, keeping a checked flag and a
 * stream url beside the id, name and mime type.
 */
package com.fenrotro.cloudmusic.network.model.googledrive;

import android.content.ContentValues;

import com.fenrotro.cloudmusic.network.model.ResponseBaseApi;

import java.util.ArrayList;
import java.util.List;

public class ResponseFilesGoogleDrive extends ResponseBaseApi {

	public String nextPageToken;
	public List<GoogleDriveFileData> files;


	public String getNextPageToken() {
		return nextPageToken;
	}

	public List<GoogleDriveFileData> getFiles() {
		return files;
	}

    public void setFiles(List<GoogleDriveFileData> files) {
        this.files = files;
    }

    public void update(ArrayList<ContentValues> contentValues) {
		// files must be non-null. A file whose mime is null or does not start with audio, such as
		// image/png, is skipped, while audio/mpeg is kept.
		for (GoogleDriveFileData gdfd : files) {
			String mime = gdfd.getMimeType();
			if (mime != null && mime.startsWith("audio")) {

				contentValues.add(gdfd.getContentValues());
			}
		}
	}

	public static class GoogleDriveFileData {

		public String mimeType;
		public String id;
		public String name;

        /**
         * Both fields start as false and an empty string rather than null, so they can be read
         * before any setter runs.
         */
        Boolean isChecked = false;
        String streamUrl = "";

        public void setStreamUrl(String str) {
            streamUrl = str;
        }

        public String getStreamUrl() {
            return streamUrl;
        }

		public String getName() {
			return name;
		}

        public void setChecked(Boolean isChecked) {
            this.isChecked = isChecked;
        }

        public Boolean getChecked() {
            return isChecked;
        }

        public String getId() {
			return id;
		}

		public String getMimeType() {
			return mimeType;
		}
		/**
		 * The row is keyed by the Drive id and tagged with source google_drive.
		 */
		public ContentValues getContentValues() {
			ContentValues contentValues = new ContentValues();
			contentValues.put("server_id", id);
			contentValues.put("name", name);
			contentValues.put("source", "google_drive");
			return contentValues;
		}
	}
}
