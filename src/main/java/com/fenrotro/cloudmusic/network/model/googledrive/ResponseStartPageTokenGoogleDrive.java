/*
 * Response holding only a start page token, read through its getter.
 */
package com.fenrotro.cloudmusic.network.model.googledrive;

import com.fenrotro.cloudmusic.network.model.ResponseBaseApi;

public class ResponseStartPageTokenGoogleDrive extends ResponseBaseApi {

	private String startPageToken;

	public String getStartPageToken() {
		return startPageToken;
	}
}
