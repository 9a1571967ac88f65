// Stand-in for ActiveAndroid (not served by the registries here): how a model class maps to its
// table, and how field values are written to and read from SQLite.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TableInfo {
    private static final Map<Class<?>, TableInfo> TABLES = new ConcurrentHashMap<>();

    private final Class<? extends Model> type;
    private final String tableName;
    private final List<Field> columns = new ArrayList<>();

    private TableInfo(Class<? extends Model> type) {
        this.type = type;
        this.tableName = type.getAnnotation(Table.class).name();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    columns.add(field);
                }
            }
        }
    }

    public static TableInfo of(Class<? extends Model> type) {
        return TABLES.computeIfAbsent(type, t -> new TableInfo(type));
    }

    public String getTableName() {
        return tableName;
    }

    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns) {
            Column column = field.getAnnotation(Column.class);
            Class<?> fieldType = field.getType();
            // Only the name, type and foreign key of each column are written. ActiveAndroid also
            // adds the length, NOT NULL and UNIQUE settings from each @Column.
            sql.append(", ").append(column.name()).append(' ');
            if (Model.class.isAssignableFrom(fieldType)) {
                @SuppressWarnings("unchecked")
                String referenced = of((Class<? extends Model>) fieldType).tableName;
                sql.append("INTEGER REFERENCES ").append(referenced).append("(Id) ON DELETE ")
                        .append(column.onDelete().name().replace('_', ' '));
            } else if (fieldType == String.class) {
                sql.append("TEXT");
            } else if (fieldType == double.class || fieldType == Double.class
                    || fieldType == float.class || fieldType == Float.class) {
                sql.append("REAL");
            } else {
                sql.append("INTEGER");
            }
        }
        return sql.append(')').toString();
    }

    ContentValues toContentValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns) {
                String name = field.getAnnotation(Column.class).name();
                Object value = field.get(model);
                if (value instanceof Model) {
                    value = ((Model) value).getId();
                }
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(name, ((Number) value).doubleValue());
                } else if (value instanceof String) {
                    values.put(name, (String) value);
                } else {
                    values.put(name, Long.valueOf(toSqlArgument(value)));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** A value as SQLite stores it: a Boolean as 1 or 0, a Date as its milliseconds, a Model as its id. */
    public static String toSqlArgument(Object value) {
        if (value instanceof Model) {
            return String.valueOf(((Model) value).getId());
        } else if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        } else if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        return String.valueOf(value);
    }

    /** Builds a model from the cursor's current row; fields whose column was not selected keep their defaults. */
    @SuppressWarnings("unchecked")
    public <T extends Model> T load(Cursor cursor) {
        try {
            java.lang.reflect.Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Model model = constructor.newInstance();
            model.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
            for (Field field : columns) {
                int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                if (index >= 0 && !cursor.isNull(index)) {
                    field.set(model, read(cursor, index, field.getType()));
                }
            }
            return (T) model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object read(Cursor cursor, int index, Class<?> fieldType) {
        if (fieldType == String.class) {
            return cursor.getString(index);
        } else if (fieldType == int.class || fieldType == Integer.class) {
            return cursor.getInt(index);
        } else if (fieldType == long.class || fieldType == Long.class) {
            return cursor.getLong(index);
        } else if (fieldType == double.class || fieldType == Double.class) {
            return cursor.getDouble(index);
        } else if (fieldType == float.class || fieldType == Float.class) {
            return cursor.getFloat(index);
        } else if (fieldType == boolean.class || fieldType == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (fieldType == Date.class) {
            return new Date(cursor.getLong(index));
        } else if (Model.class.isAssignableFrom(fieldType)) {
            // Each read runs a fresh query and builds a new instance. ActiveAndroid first looks
            // the referenced entity up in its cache by id.
            return new Select().from((Class<? extends Model>) fieldType).where("Id = ?", cursor.getLong(index)).executeSingle();
        }
        throw new IllegalArgumentException("Unsupported column type " + fieldType);
    }
}
