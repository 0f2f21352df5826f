// Stand-in for Realm's RealmObject (see Realm.java): the base of the stored models.
package io.realm;

public abstract class RealmObject {

	/** Deletes this object from the store; only within a transaction. */
	public final void deleteFromRealm() {
		Realm.remove(this);
	}

	/** Whether the object is still in the store, which it leaves when it is deleted. */
	public final boolean isValid() {
		return Realm.contains(this);
	}
}
