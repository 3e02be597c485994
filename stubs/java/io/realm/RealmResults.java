// Stand-in for Realm Java's RealmResults: a live list that re-runs its query after each change
// to the store. g() = deleteAllFromRealm, a(...) = sort (a new result; this one keeps its order).
package io.realm;

import java.util.AbstractList;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final RealmQuery<E> query;
    private final Comparator<E> order;
    private List<E> rows;
    private int seen = -1;

    RealmResults(RealmQuery<E> query, Comparator<E> order) {
        this.query = query;
        this.order = order;
    }

    private List<E> rows() {
        synchronized (query.realm.store) {
            if (seen != query.realm.store.changes) {
                rows = query.run();
                if (order != null) rows.sort(order);
                seen = query.realm.store.changes;
            }
            return rows;
        }
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    /**
     * Deletes without needing a write transaction, where Realm throws an IllegalStateException
     * outside one.
     */
    public boolean g() {
        List<E> gone = rows();
        for (E o : gone) query.realm.store.remove(o);
        return !gone.isEmpty();
    }

    @Override
    public RealmResults<E> a(String field) {
        return a(field, Sort.ASCENDING);
    }

    @Override
    public RealmResults<E> a(String field, Sort sort) {
        return new RealmResults<>(query, by(field, sort));
    }

    public RealmResults<E> a(String field1, Sort sort1, String field2, Sort sort2) {
        return new RealmResults<>(query, by(field1, sort1).thenComparing(by(field2, sort2)));
    }

    /** Nulls first when ascending, as Realm sorts. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Comparator<E> by(String field, Sort sort) {
        Realm.field(query.clazz, field);
        Comparator<E> c = (x, y) -> {
            Comparable a = (Comparable) Realm.get(x, field), b = (Comparable) Realm.get(y, field);
            return a == null ? (b == null ? 0 : -1) : b == null ? 1 : a.compareTo(b);
        };
        return sort == Sort.DESCENDING ? c.reversed() : c;
    }
}
