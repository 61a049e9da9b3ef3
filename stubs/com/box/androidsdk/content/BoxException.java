// Stand-in for the Box Android SDK (com.box:box-android-sdk): sign-in is a plain stand-in, the
// folder listing asks the Box API for real. A failed Box request.
package com.box.androidsdk.content;

public class BoxException extends Exception {
    public BoxException(String message, Throwable cause) {
        super(message, cause);
    }
}
