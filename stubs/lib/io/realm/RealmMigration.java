/* Stand-in for Realm's RealmMigration, part of the working Realm stand-in (see Realm.java for why): called when the
 * store's file was written with an older schema version than the configuration's. */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
