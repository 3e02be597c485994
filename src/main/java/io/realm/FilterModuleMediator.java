package io.realm;

import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.RealmObjectProxy;

/**
 * Mediator for a module with three model classes: FilterItem, FilterHeader and FilterSelections.
 * The order of the if checks does not matter because each branch matches exactly one class.
 */
@io.realm.annotations.RealmModule
class FilterModuleMediator extends io.realm.internal.RealmProxyMediator {

    /**
     * Three classes, fixed at class load and exposed read-only through getModelClasses.
     */
    private static final java.util.Set<Class<? extends io.realm.RealmModel>> MODEL_CLASSES;
    static {
        java.util.Set<Class<? extends io.realm.RealmModel>> modelClasses = new java.util.HashSet<Class<? extends RealmModel>>(3);
        modelClasses.add(com.ellelor.hsa_library.model.FilterItem.class);
        modelClasses.add(com.ellelor.hsa_library.model.FilterHeader.class);
        modelClasses.add(com.ellelor.hsa_library.model.FilterSelections.class);
        MODEL_CLASSES = java.util.Collections.unmodifiableSet(modelClasses);
    }

    @Override
    public java.util.Map<Class<? extends io.realm.RealmModel>, io.realm.internal.OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // A new map on each call, with one entry per model class, matching MODEL_CLASSES.
        java.util.Map<Class<? extends io.realm.RealmModel>, io.realm.internal.OsObjectSchemaInfo> map = new java.util.HashMap<Class<? extends io.realm.RealmModel>, OsObjectSchemaInfo>(3);
        map.put(com.ellelor.hsa_library.model.FilterItem.class, io.realm.ya.getExpectedObjectSchemaInfo());
        map.put(com.ellelor.hsa_library.model.FilterHeader.class, io.realm.wa.getExpectedObjectSchemaInfo());
        map.put(com.ellelor.hsa_library.model.FilterSelections.class, io.realm.Aa.getExpectedObjectSchemaInfo());
        return map;
    }

    @Override
    public java.util.Set<Class<? extends io.realm.RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        // The returned names are the schema names and must stay in step with the classes listed in
        // MODEL_CLASSES.
        checkClass(clazz);

        if (clazz.equals(com.ellelor.hsa_library.model.FilterItem.class)) {
            return "FilterItem";
        }
        if (clazz.equals(com.ellelor.hsa_library.model.FilterHeader.class)) {
            return "FilterHeader";
        }
        if (clazz.equals(com.ellelor.hsa_library.model.FilterSelections.class)) {
            return "FilterSelections";
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public void insert(io.realm.Realm realm, RealmModel object, java.util.Map<RealmModel,Long> cache) {
        // Proxy instances subclass their model, so the superclass gives the model class. Unmanaged
        // objects are matched by their own class.
        Class clazz = (object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass();

        if (clazz.equals(com.ellelor.hsa_library.model.FilterItem.class)) {
            io.realm.ya.insert(realm, (com.ellelor.hsa_library.model.FilterItem) object, cache);
        } else if (clazz.equals(com.ellelor.hsa_library.model.FilterHeader.class)) {
            io.realm.wa.insert(realm, (com.ellelor.hsa_library.model.FilterHeader) object, cache);
        } else if (clazz.equals(com.ellelor.hsa_library.model.FilterSelections.class)) {
            io.realm.Aa.insert(realm, (com.ellelor.hsa_library.model.FilterSelections) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public io.realm.internal.ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz,
            io.realm.internal.OsSchemaInfo schemaInfo) {
        // Rejects classes outside this module before dispatching to a column-info factory.
        checkClass(clazz);

        if (clazz.equals(com.ellelor.hsa_library.model.FilterItem.class)) {
            return io.realm.ya.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.ellelor.hsa_library.model.FilterHeader.class)) {
            return io.realm.wa.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.ellelor.hsa_library.model.FilterSelections.class)) {
            return io.realm.Aa.createColumnInfo(schemaInfo);
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public void insert(io.realm.Realm realm, java.util.Collection<? extends io.realm.RealmModel> objects) {
        java.util.Iterator<? extends RealmModel> iterator = objects.iterator();
        // The cache is pre-sized to the element count, so it holds one entry per element without
        // rehashing.
        java.util.HashMap<RealmModel,Long> cache = new java.util.HashMap<RealmModel,Long>(objects.size());
        // An empty collection does nothing. Otherwise the first element's class decides the
        // handler for every remaining element, even if later elements are of another class.
        if (iterator.hasNext()) {
            // the class of the first element routes the whole batch
            RealmModel first = iterator.next();
            Class clazz = (first instanceof RealmObjectProxy) ? first.getClass().getSuperclass() : first.getClass();

            if (clazz.equals(com.ellelor.hsa_library.model.FilterItem.class)) {
                io.realm.ya.insert(realm, (com.ellelor.hsa_library.model.FilterItem) first, cache);
            } else if (clazz.equals(com.ellelor.hsa_library.model.FilterHeader.class)) {
                io.realm.wa.insert(realm, (com.ellelor.hsa_library.model.FilterHeader) first, cache);
            } else if (clazz.equals(com.ellelor.hsa_library.model.FilterSelections.class)) {
                io.realm.Aa.insert(realm, (com.ellelor.hsa_library.model.FilterSelections) first, cache);
            } else {
                // An unknown first element throws before anything else in the batch is written. If
                // the first element is accepted, it has already been written by the time any later
                // problem arises.
                throw getMissingProxyClassException(clazz);
            }
            // The loop body runs once at most because of the break. The chosen handler is given
            // the iterator and drains all remaining elements itself.
            while (iterator.hasNext()) {
                if (clazz.equals(com.ellelor.hsa_library.model.FilterItem.class)) {
                    // The cache passed here is the one filled by the first element, so all calls
                    // in this batch share it.
                    io.realm.ya.insert(realm, iterator, cache);
                } else if (clazz.equals(com.ellelor.hsa_library.model.FilterHeader.class)) {
                    io.realm.wa.insert(realm, iterator, cache);
                } else if (clazz.equals(com.ellelor.hsa_library.model.FilterSelections.class)) {
                    io.realm.Aa.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
                break;
            }
        }
    }

    @Override
    public <E extends io.realm.RealmModel> E newInstance(Class<E> clazz, Object baseRealm, io.realm.internal.Row row, io.realm.internal.ColumnInfo columnInfo, boolean acceptDefaultValue, java.util.List<String> excludeFields) {
        // The context is filled before whichever constructor below runs. The finally block resets
        // it on both the return path and the throw path.
        final io.realm.BaseRealm.RealmObjectContext contextObject = io.realm.BaseRealm.objectContext.get();
        try {
            contextObject.set((io.realm.BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            // Checked after the context is set, so a rejected class still has the context cleared.
            checkClass(clazz);

            if (clazz.equals(com.ellelor.hsa_library.model.FilterItem.class)) {
                return clazz.cast(new io.realm.ya());
            }
            if (clazz.equals(com.ellelor.hsa_library.model.FilterHeader.class)) {
                return clazz.cast(new io.realm.wa());
            }
            if (clazz.equals(com.ellelor.hsa_library.model.FilterSelections.class)) {
                return clazz.cast(new io.realm.Aa());
            }
            throw getMissingProxyClassException(clazz);
        } finally {
            contextObject.clear();
        }
    }

    @Override
    public <E extends io.realm.RealmModel> E copyOrUpdate(io.realm.Realm realm, E obj, boolean update, java.util.Map<io.realm.RealmModel,io.realm.internal.RealmObjectProxy> cache) {
        // The same proxy-or-plain resolution as insert, so managed and unmanaged objects of one
        // model take the same branch.
        Class clazz = (obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();

        if (clazz.equals(com.ellelor.hsa_library.model.FilterItem.class)) {
            return (E) clazz.cast(io.realm.ya.copyOrUpdate(realm, (com.ellelor.hsa_library.model.FilterItem) obj, update, cache));
        }
        if (clazz.equals(com.ellelor.hsa_library.model.FilterHeader.class)) {
            return (E) clazz.cast(io.realm.wa.copyOrUpdate(realm, (com.ellelor.hsa_library.model.FilterHeader) obj, update, cache));
        }
        if (clazz.equals(com.ellelor.hsa_library.model.FilterSelections.class)) {
            return (E) clazz.cast(io.realm.Aa.copyOrUpdate(realm, (com.ellelor.hsa_library.model.FilterSelections) obj, update, cache));
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public void insertOrUpdate(io.realm.Realm realm, RealmModel obj, java.util.Map<RealmModel,Long> cache) {
        Class clazz = (obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();

        if (clazz.equals(com.ellelor.hsa_library.model.FilterItem.class)) {
            io.realm.ya.insertOrUpdate(realm, (com.ellelor.hsa_library.model.FilterItem) obj, cache);
        } else if (clazz.equals(com.ellelor.hsa_library.model.FilterHeader.class)) {
            io.realm.wa.insertOrUpdate(realm, (com.ellelor.hsa_library.model.FilterHeader) obj, cache);
        } else if (clazz.equals(com.ellelor.hsa_library.model.FilterSelections.class)) {
            io.realm.Aa.insertOrUpdate(realm, (com.ellelor.hsa_library.model.FilterSelections) obj, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public void insertOrUpdate(io.realm.Realm realm, java.util.Collection<? extends io.realm.RealmModel> objects) {
        java.util.Iterator<? extends RealmModel> iterator = objects.iterator();
        java.util.HashMap<RealmModel,Long> cache = new java.util.HashMap<RealmModel,Long>(objects.size());
        // Same routing as batch insert: an empty collection is a no-op, and the first element's
        // class selects the handler for the rest.
        if (iterator.hasNext()) {
            // the class of the first element routes the whole batch
            RealmModel first = iterator.next();
            Class clazz = (first instanceof RealmObjectProxy) ? first.getClass().getSuperclass() : first.getClass();

            if (clazz.equals(com.ellelor.hsa_library.model.FilterItem.class)) {
                io.realm.ya.insertOrUpdate(realm, (com.ellelor.hsa_library.model.FilterItem) first, cache);
            } else if (clazz.equals(com.ellelor.hsa_library.model.FilterHeader.class)) {
                io.realm.wa.insertOrUpdate(realm, (com.ellelor.hsa_library.model.FilterHeader) first, cache);
            } else if (clazz.equals(com.ellelor.hsa_library.model.FilterSelections.class)) {
                io.realm.Aa.insertOrUpdate(realm, (com.ellelor.hsa_library.model.FilterSelections) first, cache);
            } else {
                // An unmatched first element throws before any of the remaining elements are
                // touched.
                throw getMissingProxyClassException(clazz);
            }
            // Runs once at most; the break leaves after the handler has consumed the remaining
            // iterator.
            while (iterator.hasNext()) {
                if (clazz.equals(com.ellelor.hsa_library.model.FilterItem.class)) {
                    io.realm.ya.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.ellelor.hsa_library.model.FilterHeader.class)) {
                    io.realm.wa.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.ellelor.hsa_library.model.FilterSelections.class)) {
                    io.realm.Aa.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
                break;
            }
        }
    }

    @Override
    public <E extends io.realm.RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, io.realm.Realm realm, org.json.JSONObject json, boolean update)
        throws org.json.JSONException {
        // The class is checked first, so an unknown class fails before any JSON is read.
        checkClass(clazz);

        if (clazz.equals(com.ellelor.hsa_library.model.FilterItem.class)) {
            return clazz.cast(io.realm.ya.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.ellelor.hsa_library.model.FilterHeader.class)) {
            return clazz.cast(io.realm.wa.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.ellelor.hsa_library.model.FilterSelections.class)) {
            return clazz.cast(io.realm.Aa.createOrUpdateUsingJsonObject(realm, json, update));
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public <E extends io.realm.RealmModel> E createUsingJsonStream(Class<E> clazz, io.realm.Realm realm, android.util.JsonReader reader)
        throws java.io.IOException {
        // The class is checked before the reader is touched, so an unknown class leaves the stream
        // unconsumed.
        checkClass(clazz);

        if (clazz.equals(com.ellelor.hsa_library.model.FilterItem.class)) {
            return clazz.cast(io.realm.ya.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.ellelor.hsa_library.model.FilterHeader.class)) {
            return clazz.cast(io.realm.wa.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.ellelor.hsa_library.model.FilterSelections.class)) {
            return clazz.cast(io.realm.Aa.createUsingJsonStream(realm, reader));
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, java.util.Map<RealmModel, io.realm.internal.RealmObjectProxy.CacheData<RealmModel>> cache) {
        // The superclass is always taken, so the argument is expected to be a proxy instance. A
        // plain FilterItem would resolve to its parent class and throw.
        Class clazz = realmObject.getClass().getSuperclass();

        if (clazz.equals(com.ellelor.hsa_library.model.FilterItem.class)) {
            // Starting depth 0; maxDepth bounds how far the copy descends.
            return (E) clazz.cast(io.realm.ya.createDetachedCopy((com.ellelor.hsa_library.model.FilterItem) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.ellelor.hsa_library.model.FilterHeader.class)) {
            return (E) clazz.cast(io.realm.wa.createDetachedCopy((com.ellelor.hsa_library.model.FilterHeader) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.ellelor.hsa_library.model.FilterSelections.class)) {
            return (E) clazz.cast(io.realm.Aa.createDetachedCopy((com.ellelor.hsa_library.model.FilterSelections) realmObject, 0, maxDepth, cache));
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public boolean transformerApplied() {
        // A constant true, independent of the module's classes.
        return true;
    }
}
