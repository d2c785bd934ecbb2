// Stand-in for Realm Java's io.realm.Sort.
package io.realm;

/** Order used by {@link RealmQuery#sort(String, Sort)}. */
public enum Sort {
    ASCENDING,
    DESCENDING
}
