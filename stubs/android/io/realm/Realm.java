// Stand-in for Realm (io.realm:realm-android-library), whose native library can't be loaded on a
// JVM: an in-memory store shared by every instance, for the members the app calls. The object that
// is copied in is the one kept (the managed object). A transaction is undone when it throws; once
// it is committed, the observed results of the classes it changed emit again, on the looper of the
// thread that made them.
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import io.realm.annotations.PrimaryKey;

/**
 * The Realm database of the app.
 */
public class Realm {

	private static Context applicationContext;

	/** The stored objects of each class, oldest first. Guarded by itself, as are the fields below. */
	private static final Map<Class<?>, List<RealmObject>> TABLES = new HashMap<>();
	private static final Set<Class<?>> CHANGED = new HashSet<>();
	private static final List<Realm> OPEN = new ArrayList<>();
	private static Thread writer;

	private final List<RealmResults<?>> observed = new ArrayList<>();
	private volatile boolean closed;

	/**
	 * Readies Realm for the app; must run before any Realm is opened.
	 */
	public static synchronized void init(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Non-null context required.");
		}
		applicationContext = context.getApplicationContext();
	}

	public static Realm getDefaultInstance() {
		if (applicationContext == null) {
			throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
		}
		Realm realm = new Realm();
		synchronized (TABLES) {
			OPEN.add(realm);
		}
		return realm;
	}

	public interface Transaction {
		void execute(Realm realm);
	}

	public void executeTransaction(Transaction transaction) {
		checkOpen();
		List<RealmResults<?>> toTell = new ArrayList<>();
		synchronized (TABLES) {
			Map<Class<?>, List<RealmObject>> before = new HashMap<>();
			Map<RealmObject, List<Object>> fields = new IdentityHashMap<>();
			for (Map.Entry<Class<?>, List<RealmObject>> e : TABLES.entrySet()) {
				before.put(e.getKey(), new ArrayList<>(e.getValue()));
				for (RealmObject object : e.getValue()) fields.put(object, values(object));
			}
			writer = Thread.currentThread();
			try {
				transaction.execute(this);
				// A managed object changed in place changes its class too.
				for (Map.Entry<RealmObject, List<Object>> e : fields.entrySet()) {
					if (!e.getValue().equals(values(e.getKey()))) CHANGED.add(e.getKey().getClass());
				}
			} catch (RuntimeException e) {
				TABLES.clear();
				TABLES.putAll(before);
				CHANGED.clear();
				throw e;
			} finally {
				writer = null;
			}
			for (Realm realm : OPEN) {
				for (RealmResults<?> results : realm.observed) {
					if (CHANGED.contains(results.type())) toTell.add(results);
				}
			}
			CHANGED.clear();
		}
		for (RealmResults<?> results : toTell) results.changed();
	}

	public <E extends RealmObject> E copyToRealm(E object) {
		List<RealmObject> table = write(object.getClass());
		Field key = primaryKey(object.getClass());
		if (key != null && indexOf(table, key, value(key, object)) >= 0) {
			throw new IllegalArgumentException("Primary key value already exists: " + value(key, object));
		}
		table.add(object);
		return object;
	}

	public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
		List<E> out = new ArrayList<>();
		for (E object : objects) out.add(copyToRealm(object));
		return out;
	}

	public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
		Field key = primaryKey(object.getClass());
		if (key == null) {
			throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
		}
		List<RealmObject> table = write(object.getClass());
		int index = indexOf(table, key, value(key, object));
		if (index >= 0) table.set(index, object);
		else table.add(object);
		return object;
	}

	public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
		List<E> out = new ArrayList<>();
		for (E object : objects) out.add(copyToRealmOrUpdate(object));
		return out;
	}

	public void delete(Class<? extends RealmObject> clazz) {
		write(clazz).clear();
	}

	public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
		checkOpen();
		return new RealmQuery<>(this, clazz);
	}

	public boolean isClosed() {
		return closed;
	}

	/** Closes this instance: its results are no longer valid and stop emitting. */
	public void close() {
		closed = true;
		synchronized (TABLES) {
			OPEN.remove(this);
		}
	}

	private void checkOpen() {
		if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
	}

	static void remove(RealmObject object) {
		List<RealmObject> table = write(object.getClass());
		for (int i = 0; i < table.size(); i++) {
			if (table.get(i) == object) {
				table.remove(i);
				return;
			}
		}
		throw new IllegalStateException("Object is no longer managed by Realm. Has it been deleted?");
	}

	static boolean contains(RealmObject object) {
		synchronized (TABLES) {
			for (RealmObject stored : table(object.getClass())) if (stored == object) return true;
			return false;
		}
	}

	/** The stored objects of the class, for a change within the transaction of this thread. */
	private static List<RealmObject> write(Class<?> clazz) {
		if (writer != Thread.currentThread()) {
			throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
		}
		CHANGED.add(clazz);
		return table(clazz);
	}

	private static List<RealmObject> table(Class<?> clazz) {
		List<RealmObject> table = TABLES.get(clazz);
		if (table == null) TABLES.put(clazz, table = new ArrayList<>());
		return table;
	}

	/** The stored objects of the class whose fields hold the given values. */
	@SuppressWarnings("unchecked")
	static <E extends RealmObject> List<E> find(Class<E> clazz, Map<String, Object> equal) {
		List<E> out = new ArrayList<>();
		synchronized (TABLES) {
			rows:
			for (RealmObject object : table(clazz)) {
				for (Map.Entry<String, Object> e : equal.entrySet()) {
					if (!Objects.equals(value(field(clazz, e.getKey()), object), e.getValue())) continue rows;
				}
				out.add((E) object);
			}
		}
		return out;
	}

	void observe(RealmResults<?> results) {
		synchronized (TABLES) {
			observed.add(results);
		}
	}

	private static int indexOf(List<RealmObject> table, Field key, Object value) {
		for (int i = 0; i < table.size(); i++) {
			if (Objects.equals(value(key, table.get(i)), value)) return i;
		}
		return -1;
	}

	private static Field primaryKey(Class<?> clazz) {
		for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.isAnnotationPresent(PrimaryKey.class)) return f;
			}
		}
		return null;
	}

	private static Field field(Class<?> clazz, String name) {
		for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// in a superclass
			}
		}
		throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in " + clazz.getSimpleName());
	}

	private static List<Object> values(RealmObject object) {
		List<Object> values = new ArrayList<>();
		for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers())) values.add(value(f, object));
			}
		}
		return values;
	}

	private static Object value(Field field, Object object) {
		try {
			field.setAccessible(true);
			return field.get(object);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
