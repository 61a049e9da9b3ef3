// Stand-in for the Box Android SDK (com.box:box-android-sdk): sign-in is a plain stand-in, the
// folder listing asks the Box API for real. The entries of a folder listing.
package com.box.androidsdk.content.models;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BoxIteratorItems implements Iterable<BoxItem> {

    private List<BoxItem> entries = new ArrayList<>();

    @Override
    public Iterator<BoxItem> iterator() {
        return entries.iterator();
    }
}
