/*
 * Wipes the default Realm in one write transaction.
 */
package pt.jul.ship.safety.Helpers;

import io.realm.Realm;

/**
 * Helpers for the locally stored Realm data.
 */
public class EntityHelper {

    /**
     * Deletes every stored row of every entity, the offline upload queue included.
     */
    public static void cleanupRealm() {
        // try-with-resources closes this instance even when the transaction throws;
        // executeTransaction commits when execute returns and cancels the write if it throws, so a
        // failed wipe leaves the data as it was.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.deleteAll();
                }
            });
        }
    }
}
