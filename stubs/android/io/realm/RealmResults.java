// Stand-in for Realm's RealmResults (see Realm.java): the live answer of a query.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.List;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

	private final Realm realm;
	private final RealmQuery<E> query;
	private final Looper looper = Looper.myLooper();
	private volatile List<E> rows;
	private BehaviorSubject<RealmResults<E>> subject;

	RealmResults(Realm realm, RealmQuery<E> query) {
		this.realm = realm;
		this.query = query;
		this.rows = query.run();
	}

	@Override
	public E get(int location) {
		return rows.get(location);
	}

	@Override
	public int size() {
		return rows.size();
	}

	/**
	 * Always true in this stub, as findAllAsync runs at once; in Realm an async result reports
	 * false until its query has run.
	 */
	public boolean isLoaded() {
		return true;
	}

	public boolean isValid() {
		return !realm.isClosed();
	}

	public E last(E defaultValue) {
		List<E> now = rows;
		return now.isEmpty() ? defaultValue : now.get(now.size() - 1);
	}

	/** Emits these results now and again after each transaction that changes their class. */
	public synchronized Observable<RealmResults<E>> asObservable() {
		if (subject == null) {
			subject = BehaviorSubject.create(this);
			realm.observe(this);
		}
		return subject.asObservable();
	}

	Class<E> type() {
		return query.type();
	}

	void changed() {
		Runnable update = () -> {
			if (realm.isClosed()) return;
			rows = query.run();
			subject.onNext(this);
		};
		if (looper == null) update.run();
		else new Handler(looper).post(update);
	}
}
