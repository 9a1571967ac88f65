// Stand-in for ActiveAndroid (not served by the registries here): holds the one open SQLite database
// and creates each model's table on its first use.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
    private static SQLiteDatabase database;
    private static final Set<Class<?>> createdTables = new HashSet<>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Configuration configuration) {
        dispose();
        database = configuration.getContext().openOrCreateDatabase(configuration.getDatabaseName(), Context.MODE_PRIVATE, null);
        database.setForeignKeyConstraintsEnabled(true);
    }

    public static void initialize(Configuration configuration, boolean loggingEnabled) {
        initialize(configuration);
    }

    public static synchronized void dispose() {
        if (database != null) {
            database.close();
            database = null;
        }
        createdTables.clear();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    /** The open database, with the table of the given model class created if it is not there yet. */
    public static synchronized SQLiteDatabase getDatabase(Class<? extends Model> type) {
        if (createdTables.add(type)) {
            getDatabase().execSQL(TableInfo.of(type).createSql());
        }
        return database;
    }

    private static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            throw new IllegalStateException("ActiveAndroid is not initialized");
        }
        return database;
    }
}
