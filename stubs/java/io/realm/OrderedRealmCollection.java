// Stand-in for Realm Java's OrderedRealmCollection: a(...) = sort.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E extends RealmModel> extends List<E> {
    RealmResults<E> a(String field);

    RealmResults<E> a(String field, Sort sort);
}
