// Stand-in for ActiveAndroid (not served by the registries here): the base class of every entity,
// one row of its @Table with the row id in "Id".
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public abstract class Model {
    /** Transient, so that Gson leaves it out when it reads or writes an entity. */
    private transient Long mId;

    public final Long getId() {
        return mId;
    }

    final void setId(Long id) {
        mId = id;
    }

    /** Inserts the row, or updates it when it has an id already. */
    public final Long save() {
        TableInfo tableInfo = TableInfo.of(getClass());
        SQLiteDatabase database = ActiveAndroid.getDatabase(getClass());
        ContentValues values = tableInfo.toContentValues(this);
        if (mId == null || database.update(tableInfo.getTableName(), values, "Id = ?", new String[]{String.valueOf(mId)}) == 0) {
            if (mId != null) {
                values.put("Id", mId);
            }
            mId = database.insertOrThrow(tableInfo.getTableName(), null, values);
        }
        return mId;
    }

    public final void delete() {
        delete(getClass(), mId);
    }

    public static void delete(Class<? extends Model> type, long id) {
        ActiveAndroid.getDatabase(type).delete(TableInfo.of(type).getTableName(), "Id = ?", new String[]{String.valueOf(id)});
    }
}
