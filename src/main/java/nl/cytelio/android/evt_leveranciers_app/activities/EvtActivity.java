/*
 * Base activity for the app's screens. Its onCreate initializes PrefUtils, so subclasses must call
 * super.onCreate before reading preferences. It also provides shared helpers. The toolbar Up arrow
 * finishes the current screen, and hasInternetConnection checks connectivity. Non-cancelable alert
 * dialogs are built from literal strings or string resource ids, with an OK button that either
 * just dismisses or also finishes the activity. getActiveUser loads the logged-in user once from
 * the id stored in preferences and caches it in activeUser until removeActiveUser clears it.
 */
package nl.cytelio.android.evt_leveranciers_app.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import nl.cytelio.android.evt_leveranciers_app.R;
import nl.cytelio.android.evt_leveranciers_app.entities.User;
import nl.cytelio.android.evt_leveranciers_app.helpers.PrefUtils;

public class EvtActivity extends AppCompatActivity {

    // Set a variable for request codes
    public static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    /**
     * Lazily loaded cache, so it is null until getActiveUser first succeeds and after
     * removeActiveUser.
     */
    private User activeUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init preferences
        PrefUtils.init(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rv;
        // The Up arrow finishes this activity, which returns to whatever screen is below it in the
        // back stack rather than to a declared parent.
        if(item.getItemId() == android.R.id.home) {
            finish();
            rv = true;
        } else {
            rv = super.onOptionsItemSelected(item);
        }
        return rv;
    }

    /**
     * This method checks if the device has an internet connection.
     * @return true if the device has an internet connection
     *         or
     *         false if the no internet connection is detected.
     */
    public boolean hasInternetConnection() {
        ConnectivityManager cm =
                (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network. A network that is
        // still connecting counts as connected here.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        return isConnected;
    }

    /**
     * The resource-id overloads only resolve both strings and delegate to the String version.
     */
    public void showAlertDialogWithOkToFinish(int titleStringId, int messageStringId) {
        Resources resources = getResources();
        String title = resources.getString(titleStringId);
        String message = resources.getString(messageStringId);

        showAlertDialogWithOkToFinish(title, message);
    }

    public void showAlertDialogWithOkToFinish(String title, String message) {
        AlertDialog.Builder builder = createAlertDialog(title, message);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Finishing happens only when the user presses OK. Because the dialog is not
                // cancelable, that is the only way to dismiss it.
                finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showAlertDialogWithOk(int titleStringId, int messageStringId) {
        Resources resources = getResources();
        String title = resources.getString(titleStringId);
        String message = resources.getString(messageStringId);

        showAlertDialogWithOk(title, message);
    }

    public void showAlertDialogWithOk(String title, String message) {
        AlertDialog.Builder builder = createAlertDialog(title, message);

        // A null listener makes OK just dismiss the dialog.
        builder.setPositiveButton(android.R.string.ok, null);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Every specific alert below uses a fixed title and message pair, and only this one can also
     * finish the activity.
     */
    public void showAuthenticationAlert(boolean shouldFinishCurrentActivity) {
        if (shouldFinishCurrentActivity) {
            showAlertDialogWithOkToFinish(R.string.alert_authentication_title, R.string.alert_authentication_message);
        }
        else {
            showAlertDialogWithOk(R.string.alert_authentication_title, R.string.alert_authentication_message);
        }
    }

    public void showJsonAlert() {
        showAlertDialogWithOk(R.string.alert_json_error_title, R.string.alert_json_error_message);
    }

    public void showDatabaseAlert() {
        showAlertDialogWithOk(R.string.alert_database_error_title, R.string.alert_database_error_message);
    }

    public void showServerCommunicationAlert() {
        showAlertDialogWithOk(R.string.alert_server_communication_error_title, R.string.alert_server_communication_error_message);
    }

    public void showServerTimeoutAlert() {
        showAlertDialogWithOk(R.string.alert_server_timeout_error_title, R.string.alert_server_timeout_error_message);
    }

    public void showNoInternetAlert() {
        showAlertDialogWithOk(R.string.alert_no_internet_error_title, R.string.alert_no_internet_error_message);
    }

    /**
     * Returns the builder rather than a shown dialog so callers can add their own buttons before
     * calling create and show.
     */
    public AlertDialog.Builder createAlertDialog(int titleStringId, int messageStringId) {
        Resources resources = getResources();
        String title = resources.getString(titleStringId);
        String message = resources.getString(messageStringId);

        return createAlertDialog(title, message);
    }

    public AlertDialog.Builder createAlertDialog(String title, String message) {
        // setCancelable(false) stops Back and outside taps from closing the dialog, so a button
        // set by the caller is the only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

        builder.setMessage(message)
                .setTitle(title)
                .setCancelable(false);

        return builder;
    }

    public User getActiveUser() {
        // If the lookup by the stored id fails, an error dialog is shown and null is returned. The
        // field stays null, so the next call tries again.
        if (activeUser == null) {
            Long activeUserId = PrefUtils.getActiveUserId();
            activeUser = User.getUserById(activeUserId);

            if (activeUser == null) {
                showAlertDialogWithOk("Error", "Unable to load the active user. Please try logout and logging in again");
            }
        }

        return activeUser;
    }

    /**
     * Only drops the cache, so the next getActiveUser reloads from whatever id is then stored in
     * preferences.
     */
    public void removeActiveUser() {
        activeUser = null;
    }
}
