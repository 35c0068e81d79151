/* Stand-in for Realm's DynamicRealm, part of the working Realm stand-in (see Realm.java for why): what a migration
 * is given; it only carries the schema. */
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
