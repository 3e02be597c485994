package io.realm;

import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.RealmObjectProxy;

/**
 * Mediator for a module with the single model class WaypointComment. Every dispatch method
 * compares against that class and throws getMissingProxyClassException for anything else.
 */
@io.realm.annotations.RealmModule
class CommentsModuleMediator extends io.realm.internal.RealmProxyMediator {

    /**
     * Built once and wrapped unmodifiable, so callers of getModelClasses cannot change the
     * module's class list.
     */
    private static final java.util.Set<Class<? extends io.realm.RealmModel>> MODEL_CLASSES;
    static {
        java.util.Set<Class<? extends io.realm.RealmModel>> modelClasses = new java.util.HashSet<Class<? extends RealmModel>>(1);
        modelClasses.add(com.ellelor.hsa_library.model.WaypointComment.class);
        MODEL_CLASSES = java.util.Collections.unmodifiableSet(modelClasses);
    }

    @Override
    public java.util.Map<Class<? extends io.realm.RealmModel>, io.realm.internal.OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // A fresh map is built on every call, so callers may modify the result without affecting
        // later calls.
        java.util.Map<Class<? extends io.realm.RealmModel>, io.realm.internal.OsObjectSchemaInfo> map = new java.util.HashMap<Class<? extends io.realm.RealmModel>, OsObjectSchemaInfo>(1);
        map.put(com.ellelor.hsa_library.model.WaypointComment.class, io.realm.Wa.getExpectedObjectSchemaInfo());
        return map;
    }

    @Override
    public java.util.Set<Class<? extends io.realm.RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        // checkClass runs before the name lookup. The returned string is the schema name for the
        // class, so it must stay in step with the class.
        checkClass(clazz);

        if (clazz.equals(com.ellelor.hsa_library.model.WaypointComment.class)) {
            return "WaypointComment";
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public void insert(io.realm.Realm realm, RealmModel object, java.util.Map<RealmModel,Long> cache) {
        // A RealmObjectProxy instance is a subclass of its model, so the superclass is the model
        // class. A plain model object is matched by its own class.
        Class clazz = (object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass();

        if (clazz.equals(com.ellelor.hsa_library.model.WaypointComment.class)) {
            io.realm.Wa.insert(realm, (com.ellelor.hsa_library.model.WaypointComment) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public io.realm.internal.ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz,
            io.realm.internal.OsSchemaInfo schemaInfo) {
        checkClass(clazz);

        if (clazz.equals(com.ellelor.hsa_library.model.WaypointComment.class)) {
            return io.realm.Wa.createColumnInfo(schemaInfo);
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public void insert(io.realm.Realm realm, java.util.Collection<? extends io.realm.RealmModel> objects) {
        java.util.Iterator<? extends RealmModel> iterator = objects.iterator();
        // The cache is sized to the collection so it can hold one entry per element without
        // rehashing.
        java.util.HashMap<RealmModel,Long> cache = new java.util.HashMap<RealmModel,Long>(objects.size());
        // An empty collection falls through and does nothing. No exception is thrown and nothing
        // is written.
        if (iterator.hasNext()) {
            // the class of the first element routes the whole batch
            RealmModel first = iterator.next();
            Class clazz = (first instanceof RealmObjectProxy) ? first.getClass().getSuperclass() : first.getClass();

            if (clazz.equals(com.ellelor.hsa_library.model.WaypointComment.class)) {
                io.realm.Wa.insert(realm, (com.ellelor.hsa_library.model.WaypointComment) first, cache);
                // This loop runs at most once because of the break. The iterator-taking overload
                // receives every remaining element in one call.
                while (iterator.hasNext()) {
                    if (clazz.equals(com.ellelor.hsa_library.model.WaypointComment.class)) {
                        // The same cache that saw the first element goes along with the rest, so
                        // the whole batch shares one map.
                        io.realm.Wa.insert(realm, iterator, cache);
                    } else {
                        throw getMissingProxyClassException(clazz);
                    }
                    break;
                }
            } else {
                throw getMissingProxyClassException(clazz);
            }
        }
    }

    @Override
    public <E extends io.realm.RealmModel> E newInstance(Class<E> clazz, Object baseRealm, io.realm.internal.Row row, io.realm.internal.ColumnInfo columnInfo, boolean acceptDefaultValue, java.util.List<String> excludeFields) {
        // The context must be set before the proxy is constructed. The finally block clears it
        // even when the class check throws, so a later instance never picks up this row or column
        // info.
        final io.realm.BaseRealm.RealmObjectContext contextObject = io.realm.BaseRealm.objectContext.get();
        try {
            contextObject.set((io.realm.BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            // The class check runs after the context is set; the finally block still clears the
            // context if this check fails.
            checkClass(clazz);

            if (clazz.equals(com.ellelor.hsa_library.model.WaypointComment.class)) {
                return clazz.cast(new io.realm.Wa());
            }
            throw getMissingProxyClassException(clazz);
        } finally {
            contextObject.clear();
        }
    }

    @Override
    public <E extends io.realm.RealmModel> E copyOrUpdate(io.realm.Realm realm, E obj, boolean update, java.util.Map<io.realm.RealmModel,io.realm.internal.RealmObjectProxy> cache) {
        // The same proxy-or-plain resolution as in insert, so a managed object and an unmanaged
        // one of the same model reach the same branch.
        Class clazz = (obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();

        if (clazz.equals(com.ellelor.hsa_library.model.WaypointComment.class)) {
            return (E) clazz.cast(io.realm.Wa.copyOrUpdate(realm, (com.ellelor.hsa_library.model.WaypointComment) obj, update, cache));
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public void insertOrUpdate(io.realm.Realm realm, RealmModel obj, java.util.Map<RealmModel,Long> cache) {
        Class clazz = (obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();

        if (clazz.equals(com.ellelor.hsa_library.model.WaypointComment.class)) {
            io.realm.Wa.insertOrUpdate(realm, (com.ellelor.hsa_library.model.WaypointComment) obj, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public void insertOrUpdate(io.realm.Realm realm, java.util.Collection<? extends io.realm.RealmModel> objects) {
        java.util.Iterator<? extends RealmModel> iterator = objects.iterator();
        java.util.HashMap<RealmModel,Long> cache = new java.util.HashMap<RealmModel,Long>(objects.size());
        // Same routing rule as batch insert: the first element picks the handler, and an empty
        // collection does nothing.
        if (iterator.hasNext()) {
            // the class of the first element routes the whole batch
            RealmModel first = iterator.next();
            Class clazz = (first instanceof RealmObjectProxy) ? first.getClass().getSuperclass() : first.getClass();

            if (clazz.equals(com.ellelor.hsa_library.model.WaypointComment.class)) {
                io.realm.Wa.insertOrUpdate(realm, (com.ellelor.hsa_library.model.WaypointComment) first, cache);
                // At most one pass because of the break; the handler consumes the rest of the
                // iterator with the shared cache.
                while (iterator.hasNext()) {
                    if (clazz.equals(com.ellelor.hsa_library.model.WaypointComment.class)) {
                        io.realm.Wa.insertOrUpdate(realm, iterator, cache);
                    } else {
                        throw getMissingProxyClassException(clazz);
                    }
                    break;
                }
            } else {
                throw getMissingProxyClassException(clazz);
            }
        }
    }

    @Override
    public <E extends io.realm.RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, io.realm.Realm realm, org.json.JSONObject json, boolean update)
        throws org.json.JSONException {
        checkClass(clazz);

        if (clazz.equals(com.ellelor.hsa_library.model.WaypointComment.class)) {
            return clazz.cast(io.realm.Wa.createOrUpdateUsingJsonObject(realm, json, update));
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public <E extends io.realm.RealmModel> E createUsingJsonStream(Class<E> clazz, io.realm.Realm realm, android.util.JsonReader reader)
        throws java.io.IOException {
        checkClass(clazz);

        if (clazz.equals(com.ellelor.hsa_library.model.WaypointComment.class)) {
            return clazz.cast(io.realm.Wa.createUsingJsonStream(realm, reader));
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, java.util.Map<RealmModel, io.realm.internal.RealmObjectProxy.CacheData<RealmModel>> cache) {
        // The superclass is taken without a proxy check. A plain model object therefore resolves
        // to its parent class, does not match, and throws.
        Class clazz = realmObject.getClass().getSuperclass();

        if (clazz.equals(com.ellelor.hsa_library.model.WaypointComment.class)) {
            // 0 is passed as the starting depth, and the copy descends until it reaches maxDepth.
            return (E) clazz.cast(io.realm.Wa.createDetachedCopy((com.ellelor.hsa_library.model.WaypointComment) realmObject, 0, maxDepth, cache));
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public boolean transformerApplied() {
        // A constant true, independent of the module's classes.
        return true;
    }
}
