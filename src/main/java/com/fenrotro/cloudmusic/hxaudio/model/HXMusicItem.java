package com.fenrotro.cloudmusic.hxaudio.model;

/**
 * The music item that HXMusicListener's callbacks report.
 */
public class HXMusicItem {
}
