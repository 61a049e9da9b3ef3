// Stand-in for Realm's RealmQuery (io.realm:realm-android), whose store runs only on Android's
// native libraries. Filters the stored objects of one class by their fields' values.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final List<E> matches;

    RealmQuery(List<E> objects) {
        this.matches = new ArrayList<>(objects);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return filter(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return filter(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return filter(fieldName, value, false);
    }

    public E findFirst() {
        return matches.isEmpty() ? null : matches.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(matches);
    }

    public long count() {
        return matches.size();
    }

    private RealmQuery<E> filter(String fieldName, Object value, boolean equal) {
        List<E> kept = new ArrayList<>();
        for (E object : matches) {
            Object fieldValue = Realm.valueOf(object, fieldName);
            boolean same = value == null ? fieldValue == null : value.equals(fieldValue);
            if (same == equal) {
                kept.add(object);
            }
        }
        matches.clear();
        matches.addAll(kept);
        return this;
    }
}
