package io.realm;

import android.util.JsonReader;

import com.ellelor.hsa_library.model.Trail2;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mediator for a module holding exactly one model class, Trail2; every method below throws the
 * missing-proxy exception for any other class.
 */
@RealmModule
class TrailObjectModuleMediator extends RealmProxyMediator {

    private static final Set<Class<? extends RealmModel>> modelClasses;
    static {
        // Capacity 1 matches the single entry, and the set is wrapped as unmodifiable so callers
        // of getModelClasses cannot add classes this mediator has no branch for.
        Set<Class<? extends RealmModel>> set = new HashSet<Class<? extends RealmModel>>(1);
        set.add(Trail2.class);
        modelClasses = Collections.unmodifiableSet(set);
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> map = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(1);
        // A new map is built on each call, so a caller may change the result without touching
        // later calls.
        map.put(Trail2.class, Ia.hd());
        return map;
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return modelClasses;
    }

    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        RealmProxyMediator.checkClass(clazz);
        if (clazz.equals(Trail2.class)) {
            // The name returned for Trail2 is "ParseTrailObject", not the Java simple name, so any
            // lookup by name must use this string.
            return "ParseTrailObject";
        } else {
            throw RealmProxyMediator.getMissingProxyClassException(clazz);
        }
    }

    @Override
    public void b(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // A proxy instance is a subclass of the model, so its superclass is taken; a plain
        // unmanaged Trail2 is matched by its own class.
        Class clazz = (object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass();

        if (clazz.equals(Trail2.class)) {
            Ia.b(realm, (Trail2) object, cache);
        } else {
            throw RealmProxyMediator.getMissingProxyClassException(clazz);
        }
    }

    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        RealmProxyMediator.checkClass(clazz);
        if (clazz.equals(Trail2.class)) {
            return Ia.a(schemaInfo);
        } else {
            throw RealmProxyMediator.getMissingProxyClassException(clazz);
        }
    }

    @Override
    public void b(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        // The cache is sized to the collection and shared by the first element and the rest, so
        // one object reached twice is handled once.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // An empty collection does nothing and throws nothing.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz and modify its row.
            RealmModel object = iterator.next();
            // Only the first element's class is checked; the remaining elements are passed on as
            // Trail2 without a per-element check here.
            Class clazz = (object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass();

            if (clazz.equals(Trail2.class)) {
                Ia.b(realm, (Trail2) object, cache);
            } else {
                throw RealmProxyMediator.getMissingProxyClassException(clazz);
            }

            // the remaining elements are handled in one pass
            if (iterator.hasNext()) {
                if (clazz.equals(Trail2.class)) {
                    Ia.b(realm, iterator, cache);
                } else {
                    throw RealmProxyMediator.getMissingProxyClassException(clazz);
                }
            }
        }
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        final BaseRealm.RealmObjectContext contextEntry = BaseRealm.objectContext.get();
        try {
            // The thread-local context must be set before the constructor runs, since the new
            // object reads its realm, row and column info from it.
            contextEntry.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            RealmProxyMediator.checkClass(clazz);
            if (clazz.equals(Trail2.class)) {
                // This stays in the try so the finally block clears the context on success and
                // when the class check throws.
                return clazz.cast(new Ia());
            } else {
                throw RealmProxyMediator.getMissingProxyClassException(clazz);
            }
        } finally {
            // Clearing keeps this row and realm from leaking into the next object created on this
            // thread.
            contextEntry.clear();
        }
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E realmObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        Class clazz = (realmObject instanceof RealmObjectProxy) ? realmObject.getClass().getSuperclass(): realmObject.getClass();

        if(clazz.equals(Trail2.class)) {
            // The update flag and cache are passed through unchanged; the cache maps source
            // objects to proxies already produced.
            return (E) clazz.cast(Ia.b(realm, (Trail2) realmObject, update, cache));
        } else {
            throw RealmProxyMediator.getMissingProxyClassException(clazz);
        }
    }

    @Override
    public void a(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        Class clazz = (object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass();

        if (clazz.equals(Trail2.class)) {
            Ia.a(realm, (Trail2) object, cache);
        } else {
            throw RealmProxyMediator.getMissingProxyClassException(clazz);
        }
    }

    @Override
    public void a(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // Same rule as the other batch method: empty input is a no-op, and only the first element
        // decides the class.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz and modify its row.
            RealmModel object = iterator.next();
            Class clazz = (object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass();

            if (clazz.equals(Trail2.class)) {
                Ia.a(realm, (Trail2) object, cache);
            } else {
                throw RealmProxyMediator.getMissingProxyClassException(clazz);
            }

            // the remaining elements are handled in one pass
            if (iterator.hasNext()) {
                if (clazz.equals(Trail2.class)) {
                    Ia.a(realm, iterator, cache);
                } else {
                    throw RealmProxyMediator.getMissingProxyClassException(clazz);
                }
            }
        }
    }

    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update) throws JSONException {
        RealmProxyMediator.checkClass(clazz);
        if (clazz.equals(Trail2.class)) {
            return clazz.cast(Ia.a(realm, json, update));
        } else {
            throw RealmProxyMediator.getMissingProxyClassException(clazz);
        }
    }

    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader) throws IOException {
        RealmProxyMediator.checkClass(clazz);
        if (clazz.equals(Trail2.class)) {
            return clazz.cast(Ia.a(realm, reader));
        } else {
            throw RealmProxyMediator.getMissingProxyClassException(clazz);
        }
    }

    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Unlike the other methods, the superclass is always taken here, so the argument is
        // expected to be a proxy; an unmanaged Trail2 would resolve to its parent class and throw.
        Class clazz = realmObject.getClass().getSuperclass();

        if (clazz.equals(Trail2.class)) {
            // Copying starts at depth 0 and stops at maxDepth.
            return (E) clazz.cast(Ia.a((Trail2)realmObject, 0, maxDepth, cache));
        } else {
            throw RealmProxyMediator.getMissingProxyClassException(clazz);
        }
    }

    @Override
    public boolean transformerApplied() {
        return true;
    }
}
