// Stand-in for ActiveAndroid (not served by the registries here): the annotation that maps a field to a column.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    enum ForeignKeyAction {
        SET_NULL, SET_DEFAULT, CASCADE, RESTRICT, NO_ACTION
    }

    String name();

    /** What happens to this row when the row that a Model column refers to is deleted. */
    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;
}
