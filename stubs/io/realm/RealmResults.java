// Stand-in for Realm's RealmResults (io.realm:realm-android), whose store runs only on Android's
// native libraries. The objects a query finds, in the order they were stored; live, so each read
// sees the store as it is then.
package io.realm;

import java.util.AbstractList;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    @Override
    public E get(int index) {
        return query.matches().get(index);
    }

    @Override
    public int size() {
        return query.matches().size();
    }
}
