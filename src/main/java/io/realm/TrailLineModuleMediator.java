package io.realm;

import android.util.JsonReader;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

@io.realm.annotations.RealmModule
class TrailLineModuleMediator extends io.realm.internal.RealmProxyMediator {

    /**
     * This set is the module's list of model classes. Every dispatch chain below must cover
     * exactly these six, or a listed class would fall through to the unknown-class exception.
     */
    private static final java.util.Set<Class<? extends RealmModel>> modelClasses;
    static {
        // The capacity is set for the six entries that follow.
        java.util.Set<Class<? extends RealmModel>> modelClassesTmp = new java.util.HashSet<>(6);
        modelClassesTmp.add(com.ellelor.hsa_library.model.Trail3.class);
        modelClassesTmp.add(com.ellelor.hsa_library.model.SpatialTreeNode.class);
        modelClassesTmp.add(com.ellelor.hsa_library.model.GeoBounds.class);
        modelClassesTmp.add(com.ellelor.hsa_library.model.TrailIntersection.class);
        modelClassesTmp.add(com.ellelor.hsa_library.model.TrailPoint.class);
        modelClassesTmp.add(com.ellelor.hsa_library.model.FilterSelection.class);
        // The set is wrapped as unmodifiable, so callers of b() cannot add or remove model
        // classes.
        modelClasses = java.util.Collections.unmodifiableSet(modelClassesTmp);
    }

    @Override
    public java.util.Map<Class<? extends RealmModel>, OsObjectSchemaInfo> a() {
        // It holds one entry per model class, keyed the same way as the class set above.
        java.util.Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new java.util.HashMap<>(6);
        infoMap.put(com.ellelor.hsa_library.model.Trail3.class, Sa.ad());
        infoMap.put(com.ellelor.hsa_library.model.SpatialTreeNode.class, Ka.Oc());
        infoMap.put(com.ellelor.hsa_library.model.GeoBounds.class, ua.Hc());
        infoMap.put(com.ellelor.hsa_library.model.TrailIntersection.class, Qa.Lc());
        infoMap.put(com.ellelor.hsa_library.model.TrailPoint.class, Ua.Sc());
        infoMap.put(com.ellelor.hsa_library.model.FilterSelection.class, Ca.Qc());
        return infoMap;
    }

    @Override
    public java.util.Set<Class<? extends RealmModel>> b() {
        return modelClasses;
    }

    @Override
    public String d(Class<? extends RealmModel> clazz) {
        // The class is checked before the chain, and a class that matches no branch ends in the
        // exception below.
        io.realm.internal.RealmProxyMediator.a(clazz);

        // The branches test distinct classes with equals, so their order does not change the
        // result. A subclass of a model class matches none of them.
        if (clazz.equals(com.ellelor.hsa_library.model.Trail3.class)) {
            return "TrailLine";
        } else if (clazz.equals(com.ellelor.hsa_library.model.SpatialTreeNode.class)) {
            return "QuadTree";
        } else if (clazz.equals(com.ellelor.hsa_library.model.GeoBounds.class)) {
            return "Bounds";
        } else if (clazz.equals(com.ellelor.hsa_library.model.TrailIntersection.class)) {
            return "TrailJunction";
        } else if (clazz.equals(com.ellelor.hsa_library.model.TrailPoint.class)) {
            return "TrailPoint";
        } else if (clazz.equals(com.ellelor.hsa_library.model.FilterSelection.class)) {
            return "GHON";
        } else {
            // A class outside this module's six model classes lands here.
            throw io.realm.internal.RealmProxyMediator.b(clazz);
        }
    }

    @Override
    public void b(Realm realm, RealmModel obj, java.util.Map<RealmModel, Long> cache) {
        // A managed object is a proxy subclass of its model class, so the superclass is taken to
        // get back to the model class. An unmanaged object is routed by its own class.
        Class clazz = (obj instanceof io.realm.internal.RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();

        if (clazz.equals(com.ellelor.hsa_library.model.Trail3.class)) {
            Sa.b(realm, (com.ellelor.hsa_library.model.Trail3) obj, cache);
        } else if (clazz.equals(com.ellelor.hsa_library.model.SpatialTreeNode.class)) {
            Ka.b(realm, (com.ellelor.hsa_library.model.SpatialTreeNode) obj, cache);
        } else if (clazz.equals(com.ellelor.hsa_library.model.GeoBounds.class)) {
            ua.b(realm, (com.ellelor.hsa_library.model.GeoBounds) obj, cache);
        } else if (clazz.equals(com.ellelor.hsa_library.model.TrailIntersection.class)) {
            Qa.b(realm, (com.ellelor.hsa_library.model.TrailIntersection) obj, cache);
        } else if (clazz.equals(com.ellelor.hsa_library.model.TrailPoint.class)) {
            Ua.b(realm, (com.ellelor.hsa_library.model.TrailPoint) obj, cache);
        } else if (clazz.equals(com.ellelor.hsa_library.model.FilterSelection.class)) {
            Ca.b(realm, (com.ellelor.hsa_library.model.FilterSelection) obj, cache);
        } else {
            throw io.realm.internal.RealmProxyMediator.b(clazz);
        }
    }

    @Override
    public io.realm.internal.ColumnInfo a(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        io.realm.internal.RealmProxyMediator.a(clazz);

        if (clazz.equals(com.ellelor.hsa_library.model.Trail3.class)) {
            return Sa.a(schemaInfo);
        } else if (clazz.equals(com.ellelor.hsa_library.model.SpatialTreeNode.class)) {
            return Ka.a(schemaInfo);
        } else if (clazz.equals(com.ellelor.hsa_library.model.GeoBounds.class)) {
            return ua.a(schemaInfo);
        } else if (clazz.equals(com.ellelor.hsa_library.model.TrailIntersection.class)) {
            return Qa.a(schemaInfo);
        } else if (clazz.equals(com.ellelor.hsa_library.model.TrailPoint.class)) {
            return Ua.a(schemaInfo);
        } else if (clazz.equals(com.ellelor.hsa_library.model.FilterSelection.class)) {
            return Ca.a(schemaInfo);
        } else {
            throw io.realm.internal.RealmProxyMediator.b(clazz);
        }
    }

    /**
     * Every element is routed by the class of the first element only, so the collection must hold
     * one model class. A mixed collection sends later elements to the first element's handler. An
     * empty collection writes nothing, and the cache is then left unused.
     */
    @Override
    public void b(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        // One cache is shared by the first element and the rest of the batch, so an object reached
        // more than once is looked up there instead of being handled from scratch each time. It is
        // sized to the element count as a guess, not a limit.
        java.util.Map<RealmModel, Long> cache = new java.util.HashMap<>(objects.size());
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            RealmModel object = iterator.next();
            // The class found here also picks the bulk handler below, so both calls must agree on
            // one class.
            Class clazz = (object instanceof io.realm.internal.RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass();

            if (clazz.equals(com.ellelor.hsa_library.model.Trail3.class)) {
                Sa.b(realm, (com.ellelor.hsa_library.model.Trail3) object, cache);
            } else if (clazz.equals(com.ellelor.hsa_library.model.SpatialTreeNode.class)) {
                Ka.b(realm, (com.ellelor.hsa_library.model.SpatialTreeNode) object, cache);
            } else if (clazz.equals(com.ellelor.hsa_library.model.GeoBounds.class)) {
                ua.b(realm, (com.ellelor.hsa_library.model.GeoBounds) object, cache);
            } else if (clazz.equals(com.ellelor.hsa_library.model.TrailIntersection.class)) {
                Qa.b(realm, (com.ellelor.hsa_library.model.TrailIntersection) object, cache);
            } else if (clazz.equals(com.ellelor.hsa_library.model.TrailPoint.class)) {
                Ua.b(realm, (com.ellelor.hsa_library.model.TrailPoint) object, cache);
            } else if (clazz.equals(com.ellelor.hsa_library.model.FilterSelection.class)) {
                Ca.b(realm, (com.ellelor.hsa_library.model.FilterSelection) object, cache);
            } else {
                throw io.realm.internal.RealmProxyMediator.b(clazz);
            }
            // The iterator has already moved past the first element, so the bulk handler receives
            // only the remaining ones. A one-element collection never reaches it.
            if (iterator.hasNext()) {
                if (clazz.equals(com.ellelor.hsa_library.model.Trail3.class)) {
                    Sa.b(realm, iterator, cache);
                } else if (clazz.equals(com.ellelor.hsa_library.model.SpatialTreeNode.class)) {
                    Ka.b(realm, iterator, cache);
                } else if (clazz.equals(com.ellelor.hsa_library.model.GeoBounds.class)) {
                    ua.b(realm, iterator, cache);
                } else if (clazz.equals(com.ellelor.hsa_library.model.TrailIntersection.class)) {
                    Qa.b(realm, iterator, cache);
                } else if (clazz.equals(com.ellelor.hsa_library.model.TrailPoint.class)) {
                    Ua.b(realm, iterator, cache);
                } else if (clazz.equals(com.ellelor.hsa_library.model.FilterSelection.class)) {
                    Ca.b(realm, iterator, cache);
                } else {
                    throw io.realm.internal.RealmProxyMediator.b(clazz);
                }
            }
        }
    }

    @Override
    public <E extends RealmModel> E a(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The context is per thread and is filled before the proxy is built, so the constructor
        // can pick up the row and column info from it instead of taking them as arguments.
        BaseRealm.RealmObjectContext contextEntry = BaseRealm.i.get();
        try {
            // This fill must come before the class check and the construction. If the check
            // throws, the finally block still runs.
            contextEntry.a((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            io.realm.internal.RealmProxyMediator.a(clazz);

            if (clazz.equals(com.ellelor.hsa_library.model.Trail3.class)) {
                return clazz.cast(new Sa());
            } else if (clazz.equals(com.ellelor.hsa_library.model.SpatialTreeNode.class)) {
                return clazz.cast(new Ka());
            } else if (clazz.equals(com.ellelor.hsa_library.model.GeoBounds.class)) {
                return clazz.cast(new ua());
            } else if (clazz.equals(com.ellelor.hsa_library.model.TrailIntersection.class)) {
                return clazz.cast(new Qa());
            } else if (clazz.equals(com.ellelor.hsa_library.model.TrailPoint.class)) {
                return clazz.cast(new Ua());
            } else if (clazz.equals(com.ellelor.hsa_library.model.FilterSelection.class)) {
                return clazz.cast(new Ca());
            } else {
                throw io.realm.internal.RealmProxyMediator.b(clazz);
            }
        } finally {
            // The context is cleared even when construction or the class check throws. Otherwise
            // the next object built on this thread could pick up a stale row.
            contextEntry.a();
        }
    }

    /**
     * The update flag is handed through unchanged, so each handler decides what updating means for
     * its class. The result is cast back to the caller's type.
     */
    @Override
    public <E extends RealmModel> E a(Realm realm, E obj, boolean update, java.util.Map<RealmModel, RealmObjectProxy> cache) {
        Class clazz = (obj instanceof io.realm.internal.RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();

        if (clazz.equals(com.ellelor.hsa_library.model.Trail3.class)) {
            // The cast uses the resolved model class, which E must match for the unchecked cast to
            // hold.
            return (E) clazz.cast(Sa.b(realm, (com.ellelor.hsa_library.model.Trail3) obj, update, cache));
        } else if (clazz.equals(com.ellelor.hsa_library.model.SpatialTreeNode.class)) {
            return (E) clazz.cast(Ka.b(realm, (com.ellelor.hsa_library.model.SpatialTreeNode) obj, update, cache));
        } else if (clazz.equals(com.ellelor.hsa_library.model.GeoBounds.class)) {
            return (E) clazz.cast(ua.b(realm, (com.ellelor.hsa_library.model.GeoBounds) obj, update, cache));
        } else if (clazz.equals(com.ellelor.hsa_library.model.TrailIntersection.class)) {
            return (E) clazz.cast(Qa.b(realm, (com.ellelor.hsa_library.model.TrailIntersection) obj, update, cache));
        } else if (clazz.equals(com.ellelor.hsa_library.model.TrailPoint.class)) {
            return (E) clazz.cast(Ua.b(realm, (com.ellelor.hsa_library.model.TrailPoint) obj, update, cache));
        } else if (clazz.equals(com.ellelor.hsa_library.model.FilterSelection.class)) {
            return (E) clazz.cast(Ca.b(realm, (com.ellelor.hsa_library.model.FilterSelection) obj, update, cache));
        } else {
            throw io.realm.internal.RealmProxyMediator.b(clazz);
        }
    }

    @Override
    public void a(Realm realm, RealmModel obj, java.util.Map<RealmModel, Long> cache) {
        Class clazz = (obj instanceof io.realm.internal.RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();

        if (clazz.equals(com.ellelor.hsa_library.model.Trail3.class)) {
            Sa.a(realm, (com.ellelor.hsa_library.model.Trail3) obj, cache);
        } else if (clazz.equals(com.ellelor.hsa_library.model.SpatialTreeNode.class)) {
            Ka.a(realm, (com.ellelor.hsa_library.model.SpatialTreeNode) obj, cache);
        } else if (clazz.equals(com.ellelor.hsa_library.model.GeoBounds.class)) {
            ua.a(realm, (com.ellelor.hsa_library.model.GeoBounds) obj, cache);
        } else if (clazz.equals(com.ellelor.hsa_library.model.TrailIntersection.class)) {
            Qa.a(realm, (com.ellelor.hsa_library.model.TrailIntersection) obj, cache);
        } else if (clazz.equals(com.ellelor.hsa_library.model.TrailPoint.class)) {
            Ua.a(realm, (com.ellelor.hsa_library.model.TrailPoint) obj, cache);
        } else if (clazz.equals(com.ellelor.hsa_library.model.FilterSelection.class)) {
            Ca.a(realm, (com.ellelor.hsa_library.model.FilterSelection) obj, cache);
        } else {
            throw io.realm.internal.RealmProxyMediator.b(clazz);
        }
    }

    /**
     * This is the same routing as the other batch method: the first element decides the handler
     * for all, and a shared cache spans the whole batch.
     */
    @Override
    public void a(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        // The cache is shared across all elements so repeated references within the batch resolve
        // to one entry.
        java.util.Map<RealmModel, Long> cache = new java.util.HashMap<>(objects.size());
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            RealmModel object = iterator.next();
            Class clazz = (object instanceof io.realm.internal.RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass();

            if (clazz.equals(com.ellelor.hsa_library.model.Trail3.class)) {
                Sa.a(realm, (com.ellelor.hsa_library.model.Trail3) object, cache);
            } else if (clazz.equals(com.ellelor.hsa_library.model.SpatialTreeNode.class)) {
                Ka.a(realm, (com.ellelor.hsa_library.model.SpatialTreeNode) object, cache);
            } else if (clazz.equals(com.ellelor.hsa_library.model.GeoBounds.class)) {
                ua.a(realm, (com.ellelor.hsa_library.model.GeoBounds) object, cache);
            } else if (clazz.equals(com.ellelor.hsa_library.model.TrailIntersection.class)) {
                Qa.a(realm, (com.ellelor.hsa_library.model.TrailIntersection) object, cache);
            } else if (clazz.equals(com.ellelor.hsa_library.model.TrailPoint.class)) {
                Ua.a(realm, (com.ellelor.hsa_library.model.TrailPoint) object, cache);
            } else if (clazz.equals(com.ellelor.hsa_library.model.FilterSelection.class)) {
                Ca.a(realm, (com.ellelor.hsa_library.model.FilterSelection) object, cache);
            } else {
                throw io.realm.internal.RealmProxyMediator.b(clazz);
            }
            // Only the elements after the first go to the bulk handler, since the first was
            // consumed above to learn the class.
            if (iterator.hasNext()) {
                if (clazz.equals(com.ellelor.hsa_library.model.Trail3.class)) {
                    Sa.a(realm, iterator, cache);
                } else if (clazz.equals(com.ellelor.hsa_library.model.SpatialTreeNode.class)) {
                    Ka.a(realm, iterator, cache);
                } else if (clazz.equals(com.ellelor.hsa_library.model.GeoBounds.class)) {
                    ua.a(realm, iterator, cache);
                } else if (clazz.equals(com.ellelor.hsa_library.model.TrailIntersection.class)) {
                    Qa.a(realm, iterator, cache);
                } else if (clazz.equals(com.ellelor.hsa_library.model.TrailPoint.class)) {
                    Ua.a(realm, iterator, cache);
                } else if (clazz.equals(com.ellelor.hsa_library.model.FilterSelection.class)) {
                    Ca.a(realm, iterator, cache);
                } else {
                    throw io.realm.internal.RealmProxyMediator.b(clazz);
                }
            }
        }
    }

    @Override
    public <E extends RealmModel> E a(Class<E> clazz, Realm realm, org.json.JSONObject json, boolean update)
            throws org.json.JSONException {
        io.realm.internal.RealmProxyMediator.a(clazz);

        if (clazz.equals(com.ellelor.hsa_library.model.Trail3.class)) {
            return clazz.cast(Sa.a(realm, json, update));
        } else if (clazz.equals(com.ellelor.hsa_library.model.SpatialTreeNode.class)) {
            return clazz.cast(Ka.a(realm, json, update));
        } else if (clazz.equals(com.ellelor.hsa_library.model.GeoBounds.class)) {
            return clazz.cast(ua.a(realm, json, update));
        } else if (clazz.equals(com.ellelor.hsa_library.model.TrailIntersection.class)) {
            return clazz.cast(Qa.a(realm, json, update));
        } else if (clazz.equals(com.ellelor.hsa_library.model.TrailPoint.class)) {
            return clazz.cast(Ua.a(realm, json, update));
        } else if (clazz.equals(com.ellelor.hsa_library.model.FilterSelection.class)) {
            return clazz.cast(Ca.a(realm, json, update));
        } else {
            throw io.realm.internal.RealmProxyMediator.b(clazz);
        }
    }

    @Override
    public <E extends RealmModel> E a(Class<E> clazz, Realm realm, JsonReader reader) throws IOException {
        io.realm.internal.RealmProxyMediator.a(clazz);

        if (clazz.equals(com.ellelor.hsa_library.model.Trail3.class)) {
            return clazz.cast(Sa.a(realm, reader));
        } else if (clazz.equals(com.ellelor.hsa_library.model.SpatialTreeNode.class)) {
            return clazz.cast(Ka.a(realm, reader));
        } else if (clazz.equals(com.ellelor.hsa_library.model.GeoBounds.class)) {
            return clazz.cast(ua.a(realm, reader));
        } else if (clazz.equals(com.ellelor.hsa_library.model.TrailIntersection.class)) {
            return clazz.cast(Qa.a(realm, reader));
        } else if (clazz.equals(com.ellelor.hsa_library.model.TrailPoint.class)) {
            return clazz.cast(Ua.a(realm, reader));
        } else if (clazz.equals(com.ellelor.hsa_library.model.FilterSelection.class)) {
            return clazz.cast(Ca.a(realm, reader));
        } else {
            throw io.realm.internal.RealmProxyMediator.b(clazz);
        }
    }

    /**
     * Only managed objects fit here. An unmanaged object's superclass is not a model class, so it
     * ends in the unknown-class exception.
     */
    @Override
    public <E extends RealmModel> E a(E realmObject, int maxDepth, java.util.Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Managed objects are proxies; their superclass is the model class
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(com.ellelor.hsa_library.model.Trail3.class)) {
            // The depth starts at 0 here and is bounded by maxDepth. The cache is passed in so an
            // object met twice during one copy can be matched with its earlier copy.
            return clazz.cast(Sa.a((com.ellelor.hsa_library.model.Trail3) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.ellelor.hsa_library.model.SpatialTreeNode.class)) {
            return clazz.cast(Ka.a((com.ellelor.hsa_library.model.SpatialTreeNode) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.ellelor.hsa_library.model.GeoBounds.class)) {
            return clazz.cast(ua.a((com.ellelor.hsa_library.model.GeoBounds) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.ellelor.hsa_library.model.TrailIntersection.class)) {
            return clazz.cast(Qa.a((com.ellelor.hsa_library.model.TrailIntersection) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.ellelor.hsa_library.model.TrailPoint.class)) {
            return clazz.cast(Ua.a((com.ellelor.hsa_library.model.TrailPoint) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.ellelor.hsa_library.model.FilterSelection.class)) {
            return clazz.cast(Ca.a((com.ellelor.hsa_library.model.FilterSelection) realmObject, 0, maxDepth, cache));
        } else {
            throw io.realm.internal.RealmProxyMediator.b(clazz);
        }
    }

    @Override
    public boolean c() {
        return true;
    }
}
