// Stand-in for Realm Java's Realm (the native core cannot load on a desktop JVM): an in-memory
// store per file name, holding the managed objects themselves. Obfuscated names are the ones the
// app calls: t/A = begin/commitTransaction, f = where, e/b(Iterable) = copyToRealm,
// a(Collection) = insert, a(Iterable)/a(RealmResults)/b(E) = copyFromRealm, a(Class) = createObject.
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Realm implements Closeable {
    private static final Map<String, Store> STORES = new HashMap<>();
    private static final Map<String, Field> FIELDS = new HashMap<>();

    /** One realm file: its top-level rows and every object it manages (nested ones too). */
    static final class Store {
        final List<RealmModel> rows = new ArrayList<>();
        final Set<Object> managed = Collections.newSetFromMap(new IdentityHashMap<>());
        long version;
        int changes;

        Store(long version) {
            this.version = version;
        }

        synchronized void remove(Object o) {
            for (int i = rows.size() - 1; i >= 0; i--) if (rows.get(i) == o) rows.remove(i);
            managed.remove(o);
            changes++;
        }
    }

    final Store store;
    final RealmConfiguration config;

    private Realm(Store store, RealmConfiguration config) {
        this.store = store;
        this.config = config;
    }

    /** Realm files live in the app's files folder, so each install (each test's app) has its own. */
    private static String directory = "";

    public static void init(Context context) {
        directory = context.getFilesDir().getPath() + "/";
    }

    public static void a(Context context) {
        init(context);
    }

    public static Realm getInstance(RealmConfiguration config) {
        synchronized (STORES) {
            Store s = STORES.get(directory + config.name);
            if (s == null) STORES.put(directory + config.name, s = new Store(config.schemaVersion));
            return new Realm(s, config);
        }
    }

    /** Runs the migration when the stored schema is older than the configuration's. */
    public static void migrateRealm(RealmConfiguration config, RealmMigration migration) throws FileNotFoundException {
        Store s;
        synchronized (STORES) {
            s = STORES.get(directory + config.name);
        }
        if (s == null) throw new FileNotFoundException(config.name);
        synchronized (s) {
            if (s.version < config.schemaVersion) {
                migration.migrate(new DynamicRealm(new Realm(s, config)), s.version, config.schemaVersion);
                s.version = config.schemaVersion;
                s.changes++;
            }
        }
    }

    static Store storeOf(Object o) {
        synchronized (STORES) {
            for (Store s : STORES.values()) if (s.managed.contains(o)) return s;
        }
        return null;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmModel> RealmQuery<E> f(Class<E> clazz) {
        return where(clazz);
    }

    public void t() {
    }

    public void A() {
        synchronized (store) {
            store.changes++;
        }
    }

    public void close() {
    }

    public <E extends RealmModel> E e(E object) {
        synchronized (store) {
            if (store.managed.contains(object)) return object;
            E copy = copy(object, new IdentityHashMap<>(), true);
            store.rows.add(copy);
            store.changes++;
            return copy;
        }
    }

    public <E extends RealmModel> void a(Collection<E> objects) {
        for (E o : objects) e(o);
    }

    public <E extends RealmModel> List<E> b(Iterable<E> objects) {
        List<E> out = new ArrayList<>();
        for (E o : objects) out.add(e(o));
        return out;
    }

    public <E extends RealmModel> E a(Class<E> clazz) {
        E object = newInstance(clazz);
        synchronized (store) {
            store.rows.add(object);
            store.managed.add(object);
            store.changes++;
        }
        return object;
    }

    public <E extends RealmModel> List<E> a(Iterable<E> objects) {
        List<E> out = new ArrayList<>();
        for (E o : objects) out.add(b(o));
        return out;
    }

    public <E extends RealmModel> List<E> a(RealmResults<E> results) {
        return a((Iterable<E>) results);
    }

    public <E extends RealmModel> E b(E object) {
        synchronized (store) {
            return copy(object, new IdentityHashMap<>(), false);
        }
    }

    public <E extends RealmModel> E copyFromRealm(E object) {
        return b(object);
    }

    /** Deep copy through the no-argument constructor, skipping static, final and @Ignore fields. */
    @SuppressWarnings("unchecked")
    private <E> E copy(E src, Map<Object, Object> seen, boolean in) {
        if (src == null || in && store.managed.contains(src)) return src;
        Object done = seen.get(src);
        if (done != null) return (E) done;
        E dst = (E) newInstance(src.getClass());
        seen.put(src, dst);
        if (in) store.managed.add(dst);
        try {
            for (Class<?> c = src.getClass(); c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isFinal(m) || f.isAnnotationPresent(Ignore.class)) continue;
                    f.setAccessible(true);
                    Object v = f.get(src);
                    if (v instanceof RealmModel) {
                        v = copy(v, seen, in);
                    } else if (v instanceof RealmList) {
                        RealmList<Object> list = new RealmList<>();
                        for (Object o : (RealmList<?>) v) list.add(o instanceof RealmModel ? copy(o, seen, in) : o);
                        v = list;
                    }
                    f.set(dst, v);
                }
            }
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
        return dst;
    }

    static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException(clazz + " needs a no-argument constructor", ex);
        }
    }

    /** The field that a query or migration names: case and underscores are ignored. */
    static Field field(Class<?> clazz, String name) {
        String key = clazz.getName() + "#" + name;
        synchronized (FIELDS) {
            Field found = FIELDS.get(key);
            if (found != null) return found;
            String wanted = name.replace("_", "").toLowerCase();
            for (Class<?> c = clazz; c != null && found == null; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && f.getName().replace("_", "").toLowerCase().equals(wanted)) {
                        found = f;
                        break;
                    }
                }
            }
            if (found == null) throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
            found.setAccessible(true);
            FIELDS.put(key, found);
            return found;
        }
    }

    static Object get(Object o, String name) {
        try {
            return field(o.getClass(), name).get(o);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    static void set(Object o, String name, Object value) {
        try {
            field(o.getClass(), name).set(o, value);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
