// Stand-in for Realm's @PrimaryKey (io.realm:realm-android), whose store runs only on Android's
// native libraries. Marks the field that Realm.createObject fills and keeps unique.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
