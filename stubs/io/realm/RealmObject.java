// Stand-in for Realm's RealmObject (io.realm:realm-android), whose store runs only on Android's
// native libraries. A stored object knows its Realm, so it can delete itself from it.
package io.realm;

public abstract class RealmObject {

    Realm realm;

    public final void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("This object is not stored in a Realm");
        }
        realm.delete(this);
        realm = null;
    }
}
