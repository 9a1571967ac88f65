/*
 * Shows the image of one shelf plan, chosen by the "schappenplan_id" extra. The id is resolved
 * through Schappenplan.getSchappenplanById, and the image is read from a fixed folder on external
 * storage using the plan's image file name. A menu action opens SchappenplanProductsActivity for
 * the same plan. When that child returns RESULT_OK, this activity sets RESULT_OK too, so its own
 * caller learns that the order changed.
 */
package nl.cytelio.android.evt_leveranciers_app.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;

import nl.cytelio.android.evt_leveranciers_app.R;
import nl.cytelio.android.evt_leveranciers_app.entities.Schappenplan;
import nl.cytelio.android.evt_leveranciers_app.entities.TouchImageView;

public class SchappenplanImageActivity extends EvtActivity {

    private TouchImageView schappenplanImage;
    private Schappenplan selectedSchappenplan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built in code rather than from a layout; it becomes the whole content view once a plan
        // has loaded.
        schappenplanImage = new TouchImageView(this);

        selectedSchappenplan = null;

        //Get specified schappenplan ID
        if (getIntent() != null && getIntent().getExtras() != null) {
            // A missing extra yields the default 0, which is treated the same as "no plan
            // selected".
            Long schappenplanId = getIntent().getExtras().getLong("schappenplan_id", 0);

            if (schappenplanId != 0) {
                selectedSchappenplan = Schappenplan.getSchappenplanById(schappenplanId);
            }
        }

        if (selectedSchappenplan == null) {
            // In this branch no content view is set, so only the alert is shown.
            showAlertDialogWithOkToFinish("Shelfplan unknown", "Unable to load the specified shelfplan. Please select another shelfplan");
        } else {
            loadProductImage();

            setContentView(schappenplanImage);
        }
    }

    private void loadProductImage() {

        File sdcardFolder = Environment.getExternalStorageDirectory();
        String image = selectedSchappenplan.getImage();
        // For an image name "plan1.png" this resolves to <external storage
        // root>/evt/images/schappenplan/plan1.png.
        File imgFile = new File(sdcardFolder.getAbsolutePath() + "/evt/images/schappenplan/" + image);

        // If the file does not exist, the view is left without an image and no error is shown.
        if (imgFile.exists()) {
            Bitmap schappenplanImageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

            schappenplanImage.setImageBitmap(schappenplanImageBitmap);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_schappenplan_image, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handledMenuItem = false;

        if (item.getItemId() == R.id.action_show_products) {
            Intent startSchappenplanProductsActivityIntent = new Intent(this, SchappenplanProductsActivity.class);
            // Passes the id under the same key this activity reads, so the products screen loads
            // the same plan.
            startSchappenplanProductsActivityIntent.putExtra("schappenplan_id", selectedSchappenplan.getId());
            startActivityForResult(startSchappenplanProductsActivityIntent, MainActivity.REQUEST_REFRESH_ACTIVITY);
            handledMenuItem = true;
        }  else {
            handledMenuItem = super.onOptionsItemSelected(item);
        }

        return handledMenuItem;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK refresh result is forwarded; any other result leaves this activity's result
        // unchanged.
        if (requestCode == MainActivity.REQUEST_REFRESH_ACTIVITY && resultCode == RESULT_OK) {

            // Pass the refresh result on to the calling activity
            setResult(RESULT_OK);
        }
    }

}
