/*
 * Mutable holder for one path string, written but never read here.
 */
package com.fenrotro.cloudmusic.utils;

public class DropboxDownloadsPath {
    String path;

    public void setPath(String path) {
        this.path = path;
    }
}
