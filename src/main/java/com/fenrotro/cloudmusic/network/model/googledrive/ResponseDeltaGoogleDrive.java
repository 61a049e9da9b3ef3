/*
 * Models one page of a Drive change list with tokens for the next page and a new start point, and
 * turns the changes into rows to store and file ids to delete.
 */
package com.fenrotro.cloudmusic.network.model.googledrive;

import android.content.ContentValues;

import com.fenrotro.cloudmusic.network.model.ResponseBaseApi;

import java.util.ArrayList;
import java.util.List;

public class ResponseDeltaGoogleDrive extends ResponseBaseApi {
	private String nextPageToken;
	private String newStartPageToken;
	private List<GoogleDriveDelta> changes;

	public String getNextPageToken() {
		return nextPageToken;
	}

	public String getNewStartPageToken() {
		return newStartPageToken;
	}

	public void update(ArrayList<ContentValues> contentValues, ArrayList<String> deletedPaths) {
		// changes must be non-null. A removed change adds only its file id, and any other adds a
		// row only when its file's mime starts with audio, e.g. audio/mpeg but not image/png.
		for (GoogleDriveDelta gdd : changes) {
			if (gdd.isRemoved()) {
				deletedPaths.add(gdd.getFileId());
			} else {
				ResponseFilesGoogleDrive.GoogleDriveFileData gdfd = gdd.getFile();
				String mime = gdfd.getMimeType();
				if (mime != null && mime.startsWith("audio")) {
					contentValues.add(gdfd.getContentValues());
				}
			}
		}
	}

	public static class GoogleDriveDelta {
		private boolean removed;
		private String fileId;
		private ResponseFilesGoogleDrive.GoogleDriveFileData file;

		public boolean isRemoved() {
			return removed;
		}

		public String getFileId() {
			return fileId;
		}
		public ResponseFilesGoogleDrive.GoogleDriveFileData getFile() {
			return file;
		}


	}




}
