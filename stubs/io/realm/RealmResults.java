// Stand-in for Realm's RealmResults (io.realm:realm-android), whose store runs only on Android's
// native libraries. The objects a query found, in the order they were stored.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E> extends ArrayList<E> {

    RealmResults(Collection<E> found) {
        super(found);
    }
}
