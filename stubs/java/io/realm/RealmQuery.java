// Stand-in for Realm Java's io.realm.RealmQuery: filters the in-memory store kept by io.realm.Realm.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Query over one entity class. Field names are the entity's declared field names. Conditions are
 * joined by AND; {@link #not()} negates the condition that follows it.
 */
public class RealmQuery<E extends RealmModel> {

    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Predicate<Object>> tests = new ArrayList<>();
    private boolean negateNext;
    private Field sortField;
    private Sort sortOrder;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> endsWith(String fieldName, String suffix) {
        return add(fieldName, v -> v instanceof String && ((String) v).endsWith(suffix));
    }

    /** Conditions are always joined by AND, so this only reads well. */
    public RealmQuery<E> and() {
        return this;
    }

    /** Negates the next condition. */
    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    /** Orders the results by the field; nulls come first in ascending order. */
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortField = Realm.field(clazz, fieldName);
        this.sortOrder = sortOrder;
        return this;
    }

    public long count() {
        return findAll().size();
    }

    /** The first match (in sort order when sorted), or null. */
    public E findFirst() {
        List<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    /** A snapshot of the matching stored objects: deleting rows while iterating it is safe. */
    public RealmResults<E> findAll() {
        // Realm's results are live and follow later writes; this list stays as the store was when
        // it was built.
        List<E> matches = new ArrayList<>();
        for (E row : Realm.rows(clazz)) {
            if (matches(row)) {
                matches.add(row);
            }
        }
        if (sortField != null) {
            Comparator<E> order = (a, b) -> compare(Realm.read(sortField, a), Realm.read(sortField, b));
            matches.sort(sortOrder == Sort.DESCENDING ? order.reversed() : order);
        }
        return new RealmResults<>(matches);
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        // Only declared field names resolve here, so Realm's dotted link paths such as "a.b" throw
        // IllegalArgumentException in this stub.
        fields.add(Realm.field(clazz, fieldName));
        tests.add(negateNext ? test.negate() : test);
        negateNext = false;
        return this;
    }

    private boolean matches(E row) {
        for (int i = 0; i < fields.size(); i++) {
            if (!tests.get(i).test(Realm.read(fields.get(i), row))) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
