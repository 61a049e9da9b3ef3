// Stand-in for the Box Android SDK (com.box:box-android-sdk): sign-in is a plain stand-in, the
// folder listing asks the Box API for real. File requests of a session.
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxSession;

public class BoxApiFile {
    public BoxApiFile(BoxSession session) {
    }
}
