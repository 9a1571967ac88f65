// Stand-in for ActiveAndroid (not served by the registries here): a SELECT on one model's table,
// with the where arguments bound as SQLite stores them.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class Select {
    private final String[] columns;
    private Class<? extends Model> type;
    private String where;
    private String[] whereArguments = new String[0];
    private String orderBy;

    public Select() {
        this.columns = null;
    }

    public Select(String... columns) {
        this.columns = columns;
    }

    /**
     * This stub's from returns the same Select for where, orderBy and execute, whereas
     * ActiveAndroid's Select.from returns a separate From object that carries those calls.
     */
    public Select from(Class<? extends Model> type) {
        this.type = type;
        return this;
    }

    public Select where(String clause, Object... arguments) {
        this.where = clause;
        this.whereArguments = new String[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            whereArguments[i] = TableInfo.toSqlArgument(arguments[i]);
        }
        return this;
    }

    public Select orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public <T extends Model> List<T> execute() {
        return query(null);
    }

    public <T extends Model> T executeSingle() {
        List<T> rows = query("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private <T extends Model> List<T> query(String limit) {
        TableInfo tableInfo = TableInfo.of(type);
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = ActiveAndroid.getDatabase(type).query(tableInfo.getTableName(), columns, where,
                whereArguments, null, null, orderBy, limit)) {
            while (cursor.moveToNext()) {
                rows.add(tableInfo.<T>load(cursor));
            }
        }
        return rows;
    }
}
