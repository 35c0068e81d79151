/* Stand-in for Realm's RealmObjectSchema, part of the working Realm stand-in (see Realm.java for why): the fields of
 * one stored class and whether each may be null, as a migration sees and changes them. */
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class RealmObjectSchema {
    /** field name to whether it may be null */
    private final Map<String, Boolean> nullable = new HashMap<>();

    RealmObjectSchema(Class<?> modelClass) {
        for (Class<?> c = modelClass; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Realm.isStored(f)) {
                    nullable.put(f.getName(), !f.getType().isPrimitive()
                            && !f.isAnnotationPresent(Required.class) && !f.isAnnotationPresent(PrimaryKey.class));
                }
            }
        }
    }

    public boolean hasField(String fieldName) {
        return nullable.containsKey(fieldName);
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        nullable.put(fieldName, !fieldType.isPrimitive() && !Arrays.asList(attributes).contains(FieldAttribute.REQUIRED)
                && !Arrays.asList(attributes).contains(FieldAttribute.PRIMARY_KEY));
        return this;
    }

    public boolean isRequired(String fieldName) {
        return !isNullable(fieldName);
    }

    public RealmObjectSchema setRequired(String fieldName, boolean required) {
        nullable.put(fieldName, !required);
        return this;
    }

    public boolean isNullable(String fieldName) {
        return Boolean.TRUE.equals(nullable.get(fieldName));
    }

    public RealmObjectSchema setNullable(String fieldName, boolean isNullable) {
        nullable.put(fieldName, isNullable);
        return this;
    }
}
