// Stand-in for Realm's RealmList (see Realm.java): a list field of a model.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
