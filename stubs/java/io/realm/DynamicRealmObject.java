// Stand-in for Realm Java's DynamicRealmObject over a stored object. ib = getString, a = set.
package io.realm;

public class DynamicRealmObject {
    final Object object;

    DynamicRealmObject(Object object) {
        this.object = object;
    }

    public String getString(String field) {
        return (String) Realm.get(object, field);
    }

    public String ib(String field) {
        return getString(field);
    }

    public void set(String field, Object value) {
        Realm.set(object, field, value);
    }

    public void a(String field, Object value) {
        set(field, value);
    }
}
