/* Stand-in for Realm's @Required, part of the working Realm stand-in (see io/realm/Realm.java for why): marks a field
 * as not nullable in the schema the migration sees. */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Required {
}
