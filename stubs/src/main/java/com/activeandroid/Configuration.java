// Stand-in for ActiveAndroid (not served by the registries here): which database file to open.
package com.activeandroid;

import android.content.Context;

public class Configuration {
    private final Context context;
    private final String databaseName;

    private Configuration(Context context, String databaseName) {
        this.context = context;
        this.databaseName = databaseName;
    }

    public Context getContext() {
        return context;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public static class Builder {
        private final Context context;
        private String databaseName = "Application.db";

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setDatabaseName(String databaseName) {
            this.databaseName = databaseName;
            return this;
        }

        /**
         * Unlike ActiveAndroid, create() here never reads the AA_DB_NAME manifest entry, so an
         * unset name stays Application.db.
         */
        public Configuration create() {
            return new Configuration(context, databaseName);
        }
    }
}
