// Stand-in for Realm Java's RealmQuery: conditions on the fields that the app names (case and
// underscores ignored), ANDed by default, with OR groups. Obfuscated names as the app calls them:
// d/a(String, Integer|Boolean) = equalTo, f/b = notEqualTo, a(s,s,Case) = beginsWith,
// b(s,s,Case) = contains, d() = beginGroup, n() = or, f() = endGroup, g() = findAll, i() = findFirst.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmModel> {
    final Realm realm;
    final Class<E> clazz;
    /** Open groups; each is a list of OR-ed alternatives, each alternative a list of ANDed terms. */
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        d();
    }

    private RealmQuery<E> add(Predicate<Object> term) {
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(term);
        return this;
    }

    private static Predicate<Object> test(List<List<Predicate<Object>>> group) {
        return o -> {
            for (List<Predicate<Object>> all : group) {
                if (all.stream().allMatch(t -> t.test(o))) return true;
            }
            return false;
        };
    }

    /**
     * Checks only that the field exists, so a value of the wrong type just fails to match, where
     * Realm's query throws an IllegalArgumentException for a type mismatch.
     */
    private RealmQuery<E> compare(String field, Object value, Case casing, int mode) {
        Realm.field(clazz, field);
        return add(o -> {
            Object v = Realm.get(o, field);
            if (mode == 0) return same(v, value, casing);
            if (mode == 1) return !same(v, value, casing);
            if (v == null || value == null) return false;
            String have = v.toString().toLowerCase(), want = value.toString().toLowerCase();
            if (casing == Case.SENSITIVE) {
                have = v.toString();
                want = value.toString();
            }
            return mode == 2 ? have.startsWith(want) : have.contains(want);
        });
    }

    static boolean same(Object v, Object value, Case casing) {
        if (v == null || value == null) return v == value;
        if (v instanceof Number && value instanceof Number) {
            return ((Number) v).doubleValue() == ((Number) value).doubleValue();
        }
        if (casing == Case.INSENSITIVE && v instanceof String) return ((String) v).equalsIgnoreCase(value.toString());
        return v.equals(value);
    }

    public RealmQuery<E> d(String field, String value) {
        return compare(field, value, Case.SENSITIVE, 0);
    }

    public RealmQuery<E> d(String field, String value, Case casing) {
        return compare(field, value, casing, 0);
    }

    public RealmQuery<E> a(String field, Integer value) {
        return compare(field, value, Case.SENSITIVE, 0);
    }

    public RealmQuery<E> a(String field, Boolean value) {
        return compare(field, value, Case.SENSITIVE, 0);
    }

    public RealmQuery<E> b(String field, Integer value) {
        return compare(field, value, Case.SENSITIVE, 1);
    }

    public RealmQuery<E> f(String field, String value) {
        return compare(field, value, Case.SENSITIVE, 1);
    }

    public RealmQuery<E> a(String field, String value, Case casing) {
        return compare(field, value, casing, 2);
    }

    public RealmQuery<E> b(String field, String value, Case casing) {
        return compare(field, value, casing, 3);
    }

    public RealmQuery<E> d() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        groups.push(group);
        return this;
    }

    public RealmQuery<E> n() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> f() {
        return add(test(groups.pop()));
    }

    /** The matching stored objects, in insertion order. */
    @SuppressWarnings("unchecked")
    List<E> run() {
        Predicate<Object> all = test(groups.getLast());
        List<E> out = new ArrayList<>();
        synchronized (realm.store) {
            for (RealmModel o : realm.store.rows) {
                if (o.getClass() == clazz && all.test(o)) out.add((E) o);
            }
        }
        return out;
    }

    public RealmResults<E> g() {
        return new RealmResults<>(this, null);
    }

    public E i() {
        List<E> found = run();
        return found.isEmpty() ? null : found.get(0);
    }
}
