/*
 * Hosts the main tabbed screen and moves a freshly logged-in user out of the shared users database
 * into a per-target database. When onCreate finds the application on "evt_users.db", it copies the
 * active user into a plain object and points ActiveAndroid at the target database. It then writes
 * the user there, stores the new id as the active user, and relaunches itself. Otherwise it builds
 * the tabs and may start a full sync, steered by the "shouldSync" and "selectedTab" extras. Sync
 * completion and child activities returning RESULT_OK restart the activity with "shouldSync"
 * false, so a refresh never triggers another sync.
 */
package nl.cytelio.android.evt_leveranciers_app.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;

import java.util.Date;

import nl.cytelio.android.evt_leveranciers_app.ApplicationState;
import nl.cytelio.android.evt_leveranciers_app.R;
import nl.cytelio.android.evt_leveranciers_app.adapters.TabFragmentPagerAdapter;
import nl.cytelio.android.evt_leveranciers_app.entities.UserWithoutDb;
import nl.cytelio.android.evt_leveranciers_app.helpers.PrefUtils;
import nl.cytelio.android.evt_leveranciers_app.helpers.SyncHelper;

public class MainActivity extends EvtActivity implements SyncHelper.SyncHelperListener {

    /**
     * Set in onCreateOptionsMenu; allowWriteExternalStorageCheckbox is assigned only when the
     * permission menu is inflated, and stays null otherwise.
     */
    private MenuItem scanMenuItem, searchMenuItem, allowWriteExternalStorageCheckbox;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Request code used when starting scan and search; onActivityResult reloads the screen when a
     * child returns RESULT_OK for it, and OrderActivity checks the same code.
     */
    public static int REQUEST_REFRESH_ACTIVITY = 1;

    /**
     * Filled from the "selectedTab" extra in onCreate but applied only in onCreateOptionsMenu,
     * which runs after the tabs exist.
     */
    private int tabToSelect = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The users database is only the login location; a user found here has not yet been placed
        // in a target database.
        if (((ApplicationState)getApplication()).getDatabaseName().equals("evt_users.db")) {
            // logged in to evt_users database so the user needs to be placed
            // in the new evt_XXX database.
            UserWithoutDb userWithoutDb = UserWithoutDb.copyDatabaseUserToObject(getActiveUser());
            ((ApplicationState)getApplication()).setTempUser(userWithoutDb);

            // The user survives the database switch only as the UserWithoutDb held in
            // ApplicationState, since database rows are tied to the connection being disposed.
            removeActiveUser();

            // change database to evt_XXX
            String targetDatabase = getActiveUser().getTargetDatabase();
            // ActiveAndroid must be disposed before it is initialised with a new name; for a
            // target database "abc" the new file is "evt_abc.db", and ApplicationState records the
            // same name so the next onCreate takes the else branch.
            ActiveAndroid.dispose();
            Configuration.Builder configurationBuilder = new Configuration.Builder(this);
            configurationBuilder.setDatabaseName("evt_" + targetDatabase + ".db");
            Configuration globalConfiguration = configurationBuilder.create();
            ActiveAndroid.initialize(globalConfiguration);
            ((ApplicationState)getApplication()).setDatabaseName("evt_" + targetDatabase + ".db");

            // Reads the copy back from ApplicationState rather than relying on the local variable,
            // so the stored temp user is the one written.
            userWithoutDb = ((ApplicationState)getApplication()).getTempUser();
            // The returned id belongs to the new database and becomes the active user id through
            // PrefUtils.
            Long id = userWithoutDb.copyObjectUserToDatabase();
            try {
                PrefUtils.setActiveUserId(id);
            } catch (Exception e) {
                // The dialog finishes the activity, and the return skips the relaunch so no second
                // instance starts with an unset user.
                showAlertDialogWithOkToFinish("Error", "Error while setting active user.");
                return;
            }

            // Restarts on the new database; "shouldSync" is passed through and defaults to true
            // when absent, so a login normally syncs once on the second pass.
            finish();
            Intent mainIntent = new Intent(MainActivity.this, MainActivity.class);
            if (this.getIntent() != null && getIntent().getExtras() != null) {
                mainIntent.putExtra("shouldSync", this.getIntent().getExtras().getBoolean("shouldSync", true));
            } else {
                mainIntent.putExtra("shouldSync", true);
            }
            startActivity(mainIntent);
        } else {

            // Zero elevation keeps the action bar from casting a shadow over the tab strip.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setElevation(0);
            }

            setupTabs();

            // A missing "shouldSync" extra, or no extras at all, both lead to a sync, so only
            // callers that pass false explicitly skip it.
            if (this.getIntent() != null && this.getIntent().getExtras() != null) {
                if (this.getIntent().getExtras().getBoolean("shouldSync", true)) {
                    this.syncAction(null);
                }
                tabToSelect = this.getIntent().getExtras().getInt("selectedTab", 0);
            } else {
                this.syncAction(null);
            }
        }
    }

    /**
     * Setup the tabs.
     * Includes selectorlistener: change text color of tab names
     */
    private void setupTabs() {
        // Tab headers come from the adapter's getTabView, so the colour changes in onPageSelected
        // work on those custom views and not on default tab text.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        TabFragmentPagerAdapter tabFragmentPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(tabFragmentPagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
        for (int tabIndex = 0; tabIndex < tabLayout.getTabCount(); tabIndex++) {
            TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
            if (tab != null) {
                tab.setCustomView(tabFragmentPagerAdapter.getTabView(tabIndex));
            }
        }

        // Reselecting a tab calls setCurrentItem again so the pager returns to that page even when
        // the tab is already selected.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
                viewPager.setCurrentItem(tab.getPosition());
            }
        });

        // change viewPager
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            // Colours every tab on each page change: the selected one gets white text and an
            // unfiltered icon, the others get accentColor text and a MULTIPLY filter that tints
            // the icon.
            public void onPageSelected(int selectedPagePosition) {
                super.onPageSelected(selectedPagePosition);
                for (int tabIndex = 0; tabIndex < tabLayout.getTabCount(); tabIndex++) {

                    View tabView = tabLayout.getTabAt(tabIndex).getCustomView();
                    if (tabView != null && tabIndex == selectedPagePosition) {
                        // Set the color for the tab image
                        TextView text_view_tab = (TextView) tabView.findViewById(R.id.text_view_tab);
                        ImageView image_view_tab = (ImageView) tabView.findViewById(R.id.image_view_tab);

                        text_view_tab.setTextColor(getResources().getColor(android.R.color.white));
                        image_view_tab.getDrawable().setColorFilter(null);

                    } else if (tabView != null) {
                        TextView text_view_tab = (TextView) tabView.findViewById(R.id.text_view_tab);
                        ImageView image_view_tab = (ImageView) tabView.findViewById(R.id.image_view_tab);

                        int color = getResources().getColor(R.color.accentColor);
                        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);

                        // set the accent color on text + image
                        text_view_tab.setTextColor(getResources().getColor(R.color.accentColor));
                        image_view_tab.getDrawable().setColorFilter(colorFilter);
                    }

                }

                // searchMenuItem is null until the options menu exists; page index 1 shows scan
                // and search, and any other page hides both and collapses an open search view.
                if (searchMenuItem != null) {
                    if (selectedPagePosition == 1) {
                        searchMenuItem.setVisible(true);
                        scanMenuItem.setVisible(true);
                    } else {
                        scanMenuItem.setVisible(false);
                        searchMenuItem.setVisible(false);
                        searchMenuItem.collapseActionView();
                    }
                }
            }
        });

        // Keeps up to three pages on each side of the current one alive, so fragments are not
        // rebuilt when switching tabs.
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Perform a series of webservice calls to synchronise the app with the server
     *
     * @param view
     */
    private void syncAction(View view) {
        // Without an active user no sync starts; this activity implements SyncHelperListener and
        // is handed to SyncHelper.
        if (this.getActiveUser() != null) {
            SyncHelper syncHelper = new SyncHelper(this, this.getActiveUser());
            syncHelper.syncAll();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The permission item is added only on Android 6.0 and later, and only while
        // WRITE_EXTERNAL_STORAGE is denied; once granted it is not inflated on later menu builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && hasWriteExternalStoragePermission == PackageManager.PERMISSION_DENIED) {
            getMenuInflater().inflate(R.menu.menu_permission_write_external_storage, menu);
            allowWriteExternalStorageCheckbox = menu.findItem(R.id.action_allow_write_external_storage);
        }

        // Inflated after the permission menu, so the permission item is listed first.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        this.scanMenuItem = menu.findItem(R.id.action_scan_product);
        this.searchMenuItem = menu.findItem(R.id.action_search_product);


        try {
            // Selects the tab without animation; an exception from an unusable index is swallowed
            // and the current tab stays.
            viewPager.setCurrentItem(tabToSelect, false);
        } catch (Exception ex) {
            // no tabToSelect
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Items handled here return true; unknown items are left to the superclass.
        boolean handled = true;
        int id = item.getItemId();

        if (id == R.id.action_sync) {
            this.syncAction(null);
        } else if (id == R.id.action_allow_write_external_storage) {
            // A checked item means permission is already granted, so only an unchecked item
            // triggers the request.
            if (!item.isChecked()) {
                this.requestWriteExternalStoragePermission();
            }
        } else if (id == R.id.action_scan_product) {
            Intent scanIntent = new Intent(this, ScanProductActivity.class);
            // Started for result so a RESULT_OK return reloads this screen on the same tab.
            this.startActivityForResult(scanIntent, REQUEST_REFRESH_ACTIVITY);
        } else if (id == R.id.action_search_product) {
            Intent searchIntent = new Intent(this, SearchActivity.class);
            this.startActivityForResult(searchIntent, REQUEST_REFRESH_ACTIVITY);
        } else if (id == R.id.action_logout) {
            Intent loginIntent = new Intent(this, UserTableActivity.class);
            // CLEAR_TOP with NEW_TASK clears the activities above UserTableActivity, which acts as
            // logout.
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(loginIntent);
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void requestWriteExternalStoragePermission() {
        // The request code must match the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // grantResults can be empty when the request is interrupted, and that case is treated as a
        // denial.
        if (requestCode == PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Once granted the item is checked and hidden, since it can no longer change
                // anything.
                allowWriteExternalStorageCheckbox.setChecked(true);
                allowWriteExternalStorageCheckbox.setVisible(false);
            } else {
                allowWriteExternalStorageCheckbox.setChecked(false);
            }
        }
    }

    /**
     * Reload the activity to show the last sync date (displayed on the settings page).
     *
     * @param successful
     */
    @Override
    public void onSyncComplete(Boolean successful) {
        // Restarts only when a last sync date exists and the last-sync text view is in the current
        // layout, so the reloaded screen shows the new date.
        Date lastSyncDate = this.getActiveUser().getLastSync_producten();

        // re-create the activity from within itself to update the last sync date text display
        if (lastSyncDate != null && this.findViewById(R.id.text_last_sync_value) != null) {
            finish();
            Intent mainIntent = new Intent(this, MainActivity.class);
            // false stops the restarted activity from syncing again and looping.
            mainIntent.putExtra("shouldSync", false);
            startActivity(mainIntent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child that changed data returns RESULT_OK; the screen is rebuilt on the currently
        // selected tab without syncing.
        if (requestCode == REQUEST_REFRESH_ACTIVITY && resultCode == RESULT_OK) {
            finish();
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.putExtra("shouldSync", false);
            mainIntent.putExtra("selectedTab", tabLayout.getSelectedTabPosition());
            startActivity(mainIntent);
        }
    }
}
