// Stand-in for Realm Java's io.realm.RealmModel marker interface.
package io.realm;

/** Marks classes that can be stored through {@link Realm}. */
public interface RealmModel {
}
