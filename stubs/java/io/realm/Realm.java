// Stand-in for Realm Java's io.realm.Realm (Realm 10.x), which cannot run on this host: it needs
// Android's native libraries. This one keeps every object in a single in-memory store per process.
package io.realm;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * In-memory replacement for Realm, with only the members the app calls.
 *
 * <p>All instances share one store: a list of rows per entity class, in insertion order. Rows are
 * the stored objects themselves, so a setter called on an object found by a query changes what is
 * stored, as with Realm's live objects. Objects are copied field by field with reflection over the
 * class hierarchy, up to {@link RealmObject}.
 *
 * <p>Every access to the store holds {@link #LOCK}, and {@link #executeTransaction} runs the whole
 * transaction under it. There is no rollback: a transaction that throws keeps the changes it made
 * before throwing.
 */
public class Realm implements Closeable {

    /** Guards {@link #TABLES}. Reentrant, as it is a monitor. */
    static final Object LOCK = new Object();

    /** Stored rows by entity class. */
    private static final Map<Class<?>, List<RealmModel>> TABLES = new HashMap<>();

    /** The work done by {@link #executeTransaction}. */
    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm() {
    }

    /** Returns a handle on the process-wide store. */
    public static Realm getDefaultInstance() {
        // No Realm.init(Context) or configuration is needed first, whereas Realm throws
        // IllegalStateException without it; every handle reaches the same store.
        return new Realm();
    }

    /** Nothing to release. */
    @Override
    public void close() {
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /** Runs the transaction while holding the store's lock. */
    public void executeTransaction(Transaction transaction) {
        // Realm cancels the transaction when the work throws, undoing its writes; here those
        // writes stay.
        synchronized (LOCK) {
            transaction.execute(this);
        }
    }

    /**
     * Upserts by the field annotated with {@link io.realm.annotations.PrimaryKey}. When a row with
     * that key exists, the object's values are copied into it; otherwise a copy of the object is
     * stored. Returns the stored object, never the argument (unless it is already the stored one).
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        synchronized (LOCK) {
            // With no primary key this stores a new copy, where Realm throws
            // IllegalArgumentException; nothing checks that a transaction is open, which Realm
            // requires.
            Field key = primaryKey(object.getClass());
            List<RealmModel> rows = table(object.getClass());
            if (key != null) {
                Object id = read(key, object);
                for (RealmModel row : rows) {
                    if (Objects.equals(read(key, row), id)) {
                        copyFields(object, row);
                        return (E) row;
                    }
                }
            }
            E copy = newCopy(object);
            rows.add(copy);
            return copy;
        }
    }

    /** Returns a detached copy: later changes to it do not reach the store, and the reverse. */
    public <E extends RealmModel> E copyFromRealm(E object) {
        synchronized (LOCK) {
            // Any object is copied, stored or not, whereas Realm throws IllegalArgumentException
            // for objects it does not manage.
            return newCopy(object);
        }
    }

    /** Removes every stored row of the class. */
    public void delete(Class<? extends RealmModel> clazz) {
        synchronized (LOCK) {
            // Unlike Realm, this and deleteAll run outside a transaction without complaint.
            TABLES.remove(clazz);
        }
    }

    /** Removes every stored row of every class. */
    public void deleteAll() {
        synchronized (LOCK) {
            TABLES.clear();
        }
    }

    /** Copies the rows of the class, in insertion order. */
    static <E> List<E> rows(Class<E> clazz) {
        synchronized (LOCK) {
            List<E> copy = new ArrayList<>();
            List<RealmModel> rows = TABLES.get(clazz);
            if (rows != null) {
                for (RealmModel row : rows) {
                    copy.add(clazz.cast(row));
                }
            }
            return copy;
        }
    }

    /** Removes this stored object (by identity), if it is stored. */
    static void remove(RealmModel object) {
        synchronized (LOCK) {
            List<RealmModel> rows = TABLES.get(object.getClass());
            if (rows != null) {
                rows.removeIf(row -> row == object);
            }
        }
    }

    /** Finds a declared field by name over the class hierarchy. */
    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name) && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getName());
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<RealmModel> table(Class<?> clazz) {
        return TABLES.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    /** A new instance (no-argument constructor) holding the same field values. */
    @SuppressWarnings("unchecked")
    private static <E> E newCopy(E source) {
        try {
            Constructor<?> constructor = source.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = (E) constructor.newInstance();
            copyFields(source, copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot copy " + source.getClass().getName(), e);
        }
    }

    /** Shallow copy of the instance fields, from the object's class up to RealmObject. */
    private static void copyFields(Object from, Object to) {
        if (from == to) {
            return;
        }
        try {
            for (Class<?> c = from.getClass(); c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
                        continue;
                    }
                    f.setAccessible(true);
                    f.set(to, f.get(from));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
