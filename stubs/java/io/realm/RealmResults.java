// Stand-in for Realm Java's io.realm.RealmResults: a fixed snapshot of the objects a query found.
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * Read-only list of the stored objects that matched a query, taken when the query ran. Unlike
 * Realm's live results it does not follow later changes, so rows can be deleted while iterating.
 */
public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    /**
     * The list is kept as passed, not copied, so later changes to it show here.
     */
    private final List<E> rows;

    RealmResults(List<E> rows) {
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }
}
