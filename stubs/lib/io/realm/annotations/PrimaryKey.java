/* Stand-in for Realm's @PrimaryKey, part of the working Realm stand-in (see io/realm/Realm.java for why): the store
 * replaces the row with the same value of this field in copyToRealmOrUpdate. */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
