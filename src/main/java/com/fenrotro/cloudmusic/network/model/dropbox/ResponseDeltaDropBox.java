/*
 * Models one page of a Dropbox change listing: a cursor, a has-more flag and entries that the
 * nested Gson deserializer builds from each JSON object. update then splits the entries into rows
 * to store and paths to delete, filling two lists the caller owns. Each entry is either the
 * deleted form, holding only a path, or a full entry whose mime type is set only for .mp3 files.
 */
package com.fenrotro.cloudmusic.network.model.dropbox;

import android.content.ContentValues;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.fenrotro.cloudmusic.network.model.ResponseBaseApi;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ResponseDeltaDropBox extends ResponseBaseApi {

	private String cursor;
	private boolean has_more;
	private List<DropboxDeltaData> entries;

	public void setEntries(List<DropboxDeltaData> entries) {
		this.entries = entries;
	}

	public List<DropboxDeltaData> getEntries() {
		return entries;
	}

	public boolean hasMore() {
		return has_more;
	}

	public String getCursor() {
		return cursor;
	}

	/**
	 * entries must be non-null. A deleted entry adds its lower-case path to deletedPaths, a file
	 * whose mime starts with audio or any folder adds a row, and other files are skipped.
	 */
	public void update(ArrayList<ContentValues> contentValues,
			ArrayList<String> deletedPaths) {
		for (DropboxDeltaData dropboxDeltaData : entries) {
			if (dropboxDeltaData.isDeleted()) {
				deletedPaths.add(dropboxDeltaData.getPath());
			} else if (!dropboxDeltaData.isDir()
					&& dropboxDeltaData.getMimeType() != null
					&& dropboxDeltaData.getMimeType().startsWith("audio")) {
				ContentValues conf = dropboxDeltaData.getContentValues();
				contentValues.add(conf);
			} else {
				// Folders land here because they have no mime, and they are kept, so only
				// non-audio files are dropped.
				if(dropboxDeltaData.isDir()){
					ContentValues conf = dropboxDeltaData.getContentValues();
					contentValues.add(conf);
				}
			}
		}
	}

	public static class DropboxDeltaDataDeserializer implements
			JsonDeserializer<DropboxDeltaData> {

		/**
		 * An entry tagged "deleted" carries no id and becomes the deleted form, holding its path.
		 * Every other entry must have all of .tag, path_lower, path_display, name and id.
		 * JsonObject.get returns null for a missing key, so getAsString then throws. Anything not
		 * tagged "file" is treated as a folder.
		 */
		@Override
		public DropboxDeltaData deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			// Throws ClassCastException if the element is not a JSON object.
			JsonObject jsonObj = (JsonObject) json;
			String type_os = jsonObj.get(".tag").getAsString();
			// These keys are read before the deleted check, so a deleted entry that lacks any of
			// them also throws.
			String path_os = jsonObj.get("path_lower").getAsString();
			String path_name_os = jsonObj.get("path_display").getAsString();
			String name_os = jsonObj.get("name").getAsString();
			if (type_os.equalsIgnoreCase("deleted")) {
				return new DropboxDeltaData(path_os);
			}
			String id_os = jsonObj.get("id").getAsString();
			
			// Defaults to a folder with no mime type, so every tag but file yields a folder.
			boolean isDir = true;
			String mime = null;

			if (type_os.equalsIgnoreCase("file")) {
				isDir = false;
				// /a.b/track gives .b/track, which does not match, while /x/song.MP3 gives .MP3,
				// which matches case-insensitively.
				int dotIndex = path_os.lastIndexOf('.');
				String extension = dotIndex >= 0 ? path_os
						.substring(dotIndex) : null;

				if (extension != null && extension.equalsIgnoreCase(".mp3")) {
					mime = "audio";
				}
			} 

			return new DropboxDeltaData(path_os, path_name_os, isDir, mime,
					name_os, id_os);

		}
	}

    public static class DropboxDeltaData {
        private boolean isDir;
        private boolean isDeleted;
        private String mimeType;
        private String path;
        private String pathCamelCase;
        /**
         * Checked is false and the stream url is empty by default, so neither is null unless a
         * setter passes null.
         */
        Boolean isChecked = false;
        String streamUrl = "";
        String name;
        String fileId;

        /**
         * Deleted form: isDir stays false, and mime, display path, name and id stay null.
         */
        public DropboxDeltaData(String path) {
            this.path = path;
            this.isDeleted = true;
        }

        public DropboxDeltaData(String path, String pathCamelCase,
                                boolean isDir, String mime, String name, String id) {
            super();
            this.path = path;
            this.pathCamelCase = pathCamelCase;
            this.isDir = isDir;
            this.mimeType = mime;
            this.isDeleted = false;
            this.name = name;
            this.fileId = id;
        }

        public void setStreamUrl(String str) {
            streamUrl = str;
        }

        public String getStreamUrl() {
            return streamUrl;
        }

        public String getName() {
            return name;
        }

        public String getFileId() {
            return this.fileId;
        }

        public String getPath() {
            return path;
        }

        public String getPathCamelCase() {
            return pathCamelCase;
        }

        public boolean isDir() {
            return isDir;
        }

        public Boolean getChecked() {
            return isChecked;
        }

        public void setChecked(Boolean isChecked) {
            this.isChecked = isChecked;
        }

        public String getMimeType() {
            return mimeType;
        }

        public boolean isDeleted() {
            return isDeleted;
        }

        /**
         * Keyed by the lower-case path and named by the display path, e.g. /music/a.mp3 and
         * /Music/A.mp3.
         */
        public ContentValues getContentValues() {
            ContentValues contentValues = new ContentValues();
            contentValues.put("server_id", path);
            contentValues.put("name", pathCamelCase);
            contentValues.put("source", "dropbox");
            return contentValues;
        }

    }
}
