package nl.cytelio.android.evt_leveranciers_app.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;

import nl.cytelio.android.evt_leveranciers_app.R;
import nl.cytelio.android.evt_leveranciers_app.entities.Product;

public class ScanProductActivity extends EvtActivity {

    /**
     * Shared by both scanner screens, so onActivityResult handles their barcodes alike.
     */
    public static final int REQUEST_PRODUCT_BARCODE = 3;

    /**
     * Request code for the camera permission, matched in onRequestPermissionsResult.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_product);
    }


    public void showExternalScannerAction(View view) {
        Intent startScanProductWithScannerActivityIntent = new Intent(this, ScanProductWithScannerActivity.class);
        startActivityForResult(startScanProductWithScannerActivityIntent, REQUEST_PRODUCT_BARCODE);
    }

    public void showCameraScannerAction(View view) {
        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (rc == PackageManager.PERMISSION_GRANTED) {
            Intent startScanProductWithCameraActivityIntent = new Intent(this, ScanProductWithCameraActivity.class);
            startActivityForResult(startScanProductWithCameraActivityIntent, REQUEST_PRODUCT_BARCODE);
        }
        else {
            requestCameraPermission();
        }
    }

    /**
     * Handles the requesting of the camera permission.
     */
    private void requestCameraPermission() {
        Log.w("PERMISSIONS", "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // When no rationale is needed the permission is requested at once; otherwise a Snackbar
        // shows the rationale and requests the permission when OK is pressed.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
            return;
        }

        // Kept because inside the listener below, this refers to the listener, not the activity.
        final Activity thisActivity = this;

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(thisActivity, permissions,
                        RC_HANDLE_CAMERA_PERM);
            }
        };

        Snackbar.make(findViewById(android.R.id.content), R.string.permission_camera_rationale,
                Snackbar.LENGTH_INDEFINITE)
                .setAction(android.R.string.ok, listener)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PRODUCT_BARCODE && resultCode == EvtActivity.RESULT_OK) {
            // A missing barcode extra becomes an empty string, which goes to the lookup like any
            // other code.
            String productBarcode = data.getExtras().getString("barcode", "");

            Product scannedProduct = Product.getProductByBarcode(productBarcode);

            if (scannedProduct == null) {
                showAlertDialogWithOk("Unknown product", "The scanned product was not found in the database. Please try again.");
            } else {
                Intent startProductActivityIntent = new Intent(this, ProductActivity.class);
                startProductActivityIntent.putExtra("product_id", scannedProduct.getId());
                // Started for result so that a saved order line comes back here as RESULT_OK.
                startActivityForResult(startProductActivityIntent, MainActivity.REQUEST_REFRESH_ACTIVITY);
            }
        } else if (requestCode == MainActivity.REQUEST_REFRESH_ACTIVITY && resultCode == EvtActivity.RESULT_OK) {
            // Only sets the result without finishing, so the caller sees RESULT_OK whenever this
            // screen is later closed.
            setResult(EvtActivity.RESULT_OK);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            return;
        }

        // Denial or an empty result does nothing; a grant reruns the camera action, which checks
        // the permission again and now starts the camera scanner.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showCameraScannerAction(null);
            return;
        }
    }
}
