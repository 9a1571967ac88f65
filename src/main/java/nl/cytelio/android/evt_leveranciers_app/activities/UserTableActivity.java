/*
 * Lists every stored user from the separate "evt_users.db" database, switching ActiveAndroid over
 * to that database when another one is active. The list is reloaded on each resume. When it is
 * empty, LoginActivity opens automatically, and the menu can also open it to add a user. The
 * outcome of the write-external-storage permission request is recorded in preferences, after which
 * MainActivity starts.
 */
package nl.cytelio.android.evt_leveranciers_app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.activeandroid.query.Select;

import java.util.List;

import nl.cytelio.android.evt_leveranciers_app.ApplicationState;
import nl.cytelio.android.evt_leveranciers_app.R;
import nl.cytelio.android.evt_leveranciers_app.adapters.UsersAdapter;
import nl.cytelio.android.evt_leveranciers_app.entities.User;
import nl.cytelio.android.evt_leveranciers_app.helpers.PrefUtils;

public class UserTableActivity extends EvtActivity {

    private ListView usersListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_table);

        //If the active database is not the user database, switch database to the user database.
        if (!((ApplicationState)getApplication()).getDatabaseName().equals("evt_users.db" )) {
            //Dispose the current database and initialize the user database
            ActiveAndroid.dispose();
            ActiveAndroid.initialize(new Configuration.Builder(this).setDatabaseName("evt_users.db").create(), true);
            ((ApplicationState)getApplication()).setDatabaseName("evt_users.db");
        }

        usersListView = (ListView) findViewById(R.id.list_view_users);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Users");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Queried in onResume rather than onCreate, so users added in LoginActivity appear when
        // returning here; the query runs against the database selected in onCreate.
        List<User> allUsers = new Select().from(User.class).execute();

        UsersAdapter usersAdapter = new UsersAdapter(allUsers,this);
        usersListView.setAdapter(usersAdapter);

        // Because onResume runs again after returning, LoginActivity opens again as long as there
        // are still no users.
        if (allUsers.size() == 0) {
            Intent startLoginIntent = new Intent(this, LoginActivity.class);
            startActivity(startLoginIntent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_user_table, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handledOption = false;

        if (item.getItemId() == R.id.action_add_user) {
            Intent startLoginIntent = new Intent(this, LoginActivity.class);
            startActivity(startLoginIntent);
            handledOption = true;
        } else {
            handledOption = super.onOptionsItemSelected(item);
        }

        return handledOption;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        //Remember that the permission was requested, whatever the outcome
        if (requestCode == PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE) {
            try {
                PrefUtils.setRequestedPermissionWriteExternalStorage();
                Intent startMainActivityIntent = new Intent(this, MainActivity.class);
                startActivity(startMainActivityIntent);
            } catch (Exception e) {
                showAlertDialogWithOk("Error", "Error writing application preferences");
            }
        }
    }
}
