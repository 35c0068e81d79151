/* Stand-in for Realm's Sort, part of the working Realm stand-in (see Realm.java for why). */
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
