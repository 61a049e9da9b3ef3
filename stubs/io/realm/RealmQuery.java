// Stand-in for Realm's RealmQuery (io.realm:realm-android), whose store runs only on Android's
// native libraries. Filters the stored objects of one class by their fields' values.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final List<E> objects;
    private final List<Object[]> filters = new ArrayList<>();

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
        filters.add(new Object[]{fieldName, value, equal});
        return this;
    }

    List<E> matches() {
        List<E> kept = new ArrayList<>();
        for (E object : objects) {
            boolean all = true;
            for (Object[] filter : filters) {
                Object fieldValue = Realm.valueOf(object, (String) filter[0]);
                boolean same = filter[1] == null ? fieldValue == null : filter[1].equals(fieldValue);
                all &= same == (Boolean) filter[2];
            }
            if (all) {
                kept.add(object);
            }
        }
        return kept;
    }
}
