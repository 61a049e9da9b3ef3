// Stand-in for the Box Android SDK (com.box:box-android-sdk): sign-in is a plain stand-in, the
// folder listing asks the Box API for real. The SDK's settings.
package com.box.androidsdk.content;

public class BoxConfig {
    public static boolean IS_LOG_ENABLED = false;
    public static String CLIENT_ID = null;
    public static String CLIENT_SECRET = null;
}
