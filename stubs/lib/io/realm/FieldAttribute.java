/* Stand-in for Realm's FieldAttribute, part of the working Realm stand-in (see Realm.java for why): used by the
 * migration's schema calls. */
package io.realm;

public enum FieldAttribute {
    INDEXED, PRIMARY_KEY, REQUIRED
}
