/*
 * Extends Android's Application to set up the ActiveAndroid database when the process starts and
 * to hold app-wide state shared between screens: the active order, a selected order, a temporary
 * user and the database name. getActiveOrder resolves the active order lazily. It returns the
 * cached field first, then tries Orders.getActiveOrder(), and only if both are null does it
 * create, save and cache a new order.
 */
package nl.cytelio.android.evt_leveranciers_app;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;

import java.util.Date;

import nl.cytelio.android.evt_leveranciers_app.entities.Orders;
import nl.cytelio.android.evt_leveranciers_app.entities.UserWithoutDb;

public class ApplicationState extends Application {
    private Orders activeOrder;
    private Orders selectedOrder;
    private UserWithoutDb tempUser;

    private String databaseName;

    @Override
    public void onCreate() {
        super.onCreate();

        // The same literal is given to ActiveAndroid here and stored in databaseName below, so
        // change both together or getDatabaseName will report a file that was not opened.
        Configuration dbConfiguration = new Configuration.Builder(this).setDatabaseName("evt_users.db").create();

        // Need to set the database name manually!
        this.databaseName = "evt_users.db";

        // ActiveAndroid must be initialized before any entity save or query runs, which is why
        // this happens in the Application's onCreate.
        ActiveAndroid.initialize(dbConfiguration);
    }

    public Orders getActiveOrder() {
        if (activeOrder != null) {
            return activeOrder;
        }
        else if (Orders.getActiveOrder() != null) {
            activeOrder = Orders.getActiveOrder();
            return activeOrder;
        }
        else {
            // Nothing is cached and no stored order was found, so a fresh order marked unsynced
            // and stamped with the current time becomes the active one.
            activeOrder = new Orders();
            activeOrder.setIsSynced(false);
            activeOrder.setCreatedAt(new Date());

            // Write the order to the database
            activeOrder.save();
            return activeOrder;
        }
    }

    /**
     * Clears only the cached reference and leaves the database row in place, so the next
     * getActiveOrder call repeats the lookup.
     */
    public void removeActiveOrder() {
        activeOrder = null;
    }

    public Orders getSelectedOrder() {
        return selectedOrder;
    }

    public void setSelectedOrder(Orders selectedOrder) {
        this.selectedOrder = selectedOrder;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public UserWithoutDb getTempUser() {
        return tempUser;
    }

    public void setTempUser(UserWithoutDb tempUser) {
        this.tempUser = tempUser;
    }
}
