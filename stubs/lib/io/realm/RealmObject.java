/* Stand-in for Realm's RealmObject, part of the working Realm stand-in (see Realm.java for why): the base of the
 * project's stored classes. */
package io.realm;

public abstract class RealmObject {

    /** Removes this object's row from the store (by identity, or else by primary key). */
    public final void deleteFromRealm() {
        Realm.delete(this);
    }
}
