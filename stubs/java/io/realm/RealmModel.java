// Stand-in for Realm Java's RealmModel: marks the classes that the store keeps.
package io.realm;

public interface RealmModel {
}
