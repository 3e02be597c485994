// Stand-in for Realm Java's RealmList: a plain list that the store copies deeply.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
