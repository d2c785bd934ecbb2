// Stand-in for Realm Java's io.realm.RealmObject, the superclass of the app's entities.
package io.realm;

/** Base class of the stored entities. */
public abstract class RealmObject implements RealmModel {

    /** Removes this object from the store kept by {@link Realm}. */
    public final void deleteFromRealm() {
        // Unstored objects are ignored; Realm throws instead.
        Realm.remove(this);
    }
}
