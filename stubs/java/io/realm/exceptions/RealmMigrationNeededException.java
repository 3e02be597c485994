// Stand-in for Realm Java's RealmMigrationNeededException.
package io.realm.exceptions;

/**
 * Carries no realm path or message, unlike Realm's exception, which takes both.
 */
public class RealmMigrationNeededException extends RuntimeException {
}
