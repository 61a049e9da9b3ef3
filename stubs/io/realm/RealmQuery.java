// Stand-in for Realm's RealmQuery (io.realm:realm-android), whose store runs only on Android's
// native libraries. Filters the stored objects of one class by their fields' values.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {

    private final List<E> objects;
    private final List<Predicate<E>> filters = new ArrayList<>();

    RealmQuery(List<E> objects) {
        this.objects = objects;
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
        List<E> matches = matches();
        return matches.isEmpty() ? null : matches.get(0);
    }

    /** Live, as Realm's are: the results follow the store's later changes. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public long count() {
        return matches().size();
    }

    private RealmQuery<E> filter(String fieldName, Object value, boolean equal) {
        filters.add(object -> {
            Object fieldValue = Realm.valueOf(object, fieldName);
            return (value == null ? fieldValue == null : value.equals(fieldValue)) == equal;
        });
        return this;
    }

    List<E> matches() {
        List<E> kept = new ArrayList<>();
        for (E object : objects) {
            boolean all = true;
            for (Predicate<E> filter : filters) {
                all &= filter.test(object);
            }
            if (all) {
                kept.add(object);
            }
        }
        return kept;
    }
}
