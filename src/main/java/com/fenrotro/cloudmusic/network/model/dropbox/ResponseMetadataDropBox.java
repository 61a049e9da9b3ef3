/*
 * Response holding only a link string, read through its getter.
 */
package com.fenrotro.cloudmusic.network.model.dropbox;

import com.fenrotro.cloudmusic.network.model.ResponseBaseApi;

public class ResponseMetadataDropBox extends ResponseBaseApi {

	private String link;

	public String getLink() {
		return link;
	}

}
