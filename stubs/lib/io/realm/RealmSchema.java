/* Stand-in for Realm's RealmSchema, part of the working Realm stand-in (see Realm.java for why): the classes kept in
 * the store's file, by simple name, as a migration sees them. The store keeps objects as JSON by field name, so the
 * migration's schema changes need no change of the data. */
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    RealmSchema(Iterable<Class<?>> storedClasses) {
        for (Class<?> c : storedClasses) {
            classes.put(c.getSimpleName(), new RealmObjectSchema(c));
        }
    }

    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    public boolean contains(String className) {
        return classes.containsKey(className);
    }

    public RealmObjectSchema create(String className) {
        RealmObjectSchema schema = new RealmObjectSchema(null);
        // Overwrites an existing class; Realm throws for a duplicate name.
        classes.put(className, schema);
        return schema;
    }
}
