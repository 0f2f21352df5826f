// Stand-in for Realm's RealmQuery (see Realm.java): conditions of equal field values.
package io.realm;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RealmQuery<E extends RealmObject> {

	private final Realm realm;
	private final Class<E> clazz;
	private final Map<String, Object> equal = new LinkedHashMap<>();

	RealmQuery(Realm realm, Class<E> clazz) {
		this.realm = realm;
		this.clazz = clazz;
	}

	/** Keeps the objects whose field holds the value (a Long, String, Boolean, ... or null). */
	public RealmQuery<E> equalTo(String fieldName, Object value) {
		equal.put(fieldName, value);
		return this;
	}

	public RealmResults<E> findAll() {
		return new RealmResults<>(realm, this);
	}

	/** The query is answered at once, so its results are loaded when they are handed back. */
	public RealmResults<E> findAllAsync() {
		return findAll();
	}

	public E findFirst() {
		List<E> rows = run();
		return rows.isEmpty() ? null : rows.get(0);
	}

	Class<E> type() {
		return clazz;
	}

	List<E> run() {
		return Realm.find(clazz, equal);
	}
}
