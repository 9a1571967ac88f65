/*
 * Robolectric tests of start-up and of switching users. With no stored users the user table goes
 * on to LoginActivity. Choosing a user switches the application to a database file for that user,
 * copies the user row into it and starts a MainActivity with shouldSync set. Logging out or
 * reopening the user table switches back to evt_users.db. ApplicationState.getDatabaseName() shows
 * which file is open at each step. The storage permission is asked for when a user is first
 * chosen, and later through a menu item for as long as it is denied.
 */
package nl.cytelio.android.evt_leveranciers_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MenuItem;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import nl.cytelio.android.evt_leveranciers_app.activities.LoginActivity;
import nl.cytelio.android.evt_leveranciers_app.activities.MainActivity;
import nl.cytelio.android.evt_leveranciers_app.activities.UserTableActivity;
import nl.cytelio.android.evt_leveranciers_app.entities.User;
import nl.cytelio.android.evt_leveranciers_app.helpers.PrefUtils;

public class StartTest extends AppTestSupport {

    @Test
    public void launcherWithoutUsersOpensLogin() {
        // With no users in the table, starting this screen at once starts LoginActivity.
        UserTableActivity activity = start(UserTableActivity.class, null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void choosingAUserMovesItIntoItsOwnDatabaseAndAsksForStorageOnce() {
        logIn("jan", "tulp");
        UserTableActivity table = chooseUser(0);
        // Request code 1 belongs to the storage permission request made on the first choice of a
        // user.
        assertEquals(1, shadowOf(table).getLastRequestedPermission().requestCode);
        MainActivity switching = startNext(table, MainActivity.class);

        ApplicationState state = (ApplicationState) switching.getApplication();
        // The chosen user's row now lives in the new file, with its debtor number and password
        // unchanged.
        assertEquals("evt_esschert.db", state.getDatabaseName());
        User copied = User.getUserById(PrefUtils.getActiveUserId());
        assertEquals("D1001", copied.getDebiteurnummer());
        assertEquals("tulp", copied.getPassword());
        Intent restart = shadowOf(switching).getNextStartedActivity();
        // The activity that the switching MainActivity starts next carries shouldSync=true.
        assertTrue(restart.getBooleanExtra("shouldSync", false));

        // Back on the user table the permission is not asked again: the row opens MainActivity
        UserTableActivity again = start(UserTableActivity.class, null);
        // Starting the user table alone is enough to switch the open file back to the shared users
        // database.
        assertEquals("evt_users.db", state.getDatabaseName());
        ListView users = again.findViewById(R.id.list_view_users);
        users.getAdapter().getView(0, null, users).performClick();
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutReturnsToTheUserTableOnTheUsersDatabase() {
        MainActivity main = openMainAs("jan", "tulp");
        shadowOf(main).clickMenuItem(R.id.action_logout);

        // Logout opens the user table on evt_users.db, and the one stored user is still listed
        // there.
        UserTableActivity table = startNext(main, UserTableActivity.class);
        assertEquals("evt_users.db", ((ApplicationState) table.getApplication()).getDatabaseName());
        ListView users = table.findViewById(R.id.list_view_users);
        assertEquals(1, users.getAdapter().getCount());
    }

    @Test
    public void storageMenuItemAsksForThePermissionWhileItIsDenied() {
        MainActivity shown = openMainAs("jan", "tulp");
        // The item is absent from the menu while the permission is not denied.
        assertNull(shadowOf(shown).getOptionsMenu().findItem(R.id.action_allow_write_external_storage));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The options menu is built when an activity starts, so a new MainActivity is needed for
        // the denial to show in it.
        MainActivity main = start(MainActivity.class, new Intent().putExtra("shouldSync", false));
        MenuItem item = shadowOf(main).getOptionsMenu().findItem(R.id.action_allow_write_external_storage);
        assertNotNull(item);
        shadowOf(main).clickMenuItem(R.id.action_allow_write_external_storage);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The answer checks the item and hides it rather than removing it, so the same MenuItem
        // reference shows the change.
        assertTrue(item.isChecked());
        assertFalse(item.isVisible());
    }
}
