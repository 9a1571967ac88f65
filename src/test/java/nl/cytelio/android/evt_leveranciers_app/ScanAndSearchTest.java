/*
 * Robolectric tests of finding a product by barcode or by text from the products tab. A scan goes
 * from ScanProductActivity to one of two scanner screens and back as an activity result, and the
 * scan screen then opens the product or reports a code it cannot find. Robolectric does not pass
 * results between activities by itself, so returnResult replays a finished child's result into its
 * caller by hand. The search test types prefixes into SearchActivity and counts the rows of the
 * filtered list.
 */
package nl.cytelio.android.evt_leveranciers_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import nl.cytelio.android.evt_leveranciers_app.activities.MainActivity;
import nl.cytelio.android.evt_leveranciers_app.activities.ProductActivity;
import nl.cytelio.android.evt_leveranciers_app.activities.ScanProductActivity;
import nl.cytelio.android.evt_leveranciers_app.activities.ScanProductWithCameraActivity;
import nl.cytelio.android.evt_leveranciers_app.activities.ScanProductWithScannerActivity;
import nl.cytelio.android.evt_leveranciers_app.activities.SearchActivity;

public class ScanAndSearchTest extends AppTestSupport {

    private static MainActivity openProductsTab() {
        MainActivity main = openMainAs("jan", "tulp");
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        idle();
        return main;
    }

    private static void enter(EditText field) {
        // Only the key-down of Enter is sent, so the barcode field must act on ACTION_DOWN alone.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static void returnResult(Activity caller, Activity called) {
        // The called activity's own intent matches the request that Robolectric recorded, which
        // lets receiveResult find the request code. The result code and data come from the called
        // activity's shadow.
        shadowOf(caller).receiveResult(called.getIntent(), shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
        idle();
    }

    @Test
    public void scannedCodeOpensItsProductAndUnknownCodesAreReported() {
        MainActivity main = openProductsTab();
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.action_scan_product).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_scan_product);
        ScanProductActivity scan = startNext(main, ScanProductActivity.class);

        scan.showExternalScannerAction(null);
        ScanProductWithScannerActivity scanner = startNext(scan, ScanProductWithScannerActivity.class);
        EditText code = scanner.findViewById(R.id.text_view_barcode);
        // Enter on an empty field is ignored, and the scanner stays open.
        enter(code);
        assertFalse(scanner.isFinishing());
        code.setText("8714982300012");
        enter(code);
        // With a code entered, the scanner finishes, and the scan screen opens the product whose
        // EAN code matches, ES-300.
        assertTrue(scanner.isFinishing());
        returnResult(scan, scanner);
        ProductActivity product = startNext(scan, ProductActivity.class);
        assertEquals("ES-300", ProductTest.text(product, R.id.text_view_artikelnummer));

        scan.showExternalScannerAction(null);
        ScanProductWithScannerActivity second = startNext(scan, ScanProductWithScannerActivity.class);
        ((EditText) second.findViewById(R.id.text_view_barcode)).setText("4000000000000");
        // A code that matches no product still comes back as a result, and the scan screen reports
        // it in a dialog.
        enter(second.findViewById(R.id.text_view_barcode));
        returnResult(scan, second);
        assertEquals("The scanned product was not found in the database. Please try again.", latestDialogMessage());

        second.showBluetoothSettingsAction(null);
        // The Bluetooth action starts the system settings screen through its action string, not
        // through a component.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(second).getNextStartedActivity().getAction());
    }

    @Test
    public void cameraScannerAsksForTheCameraAndReturnsTheCode() {
        ScanProductActivity scan = start(ScanProductActivity.class, null);
        scan.showCameraScannerAction(null);
        // The camera scanner is not opened until the CAMERA permission has been asked for.
        assertEquals(Manifest.permission.CAMERA, shadowOf(scan).getLastRequestedPermission().requestedPermissions[0]);

        // Robolectric shows no permission dialog, so the test grants the permission itself and
        // delivers the answer with request code 2.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scan.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ScanProductWithCameraActivity camera = startNext(scan, ScanProductWithCameraActivity.class);
        // handleResult is fed a decoded ZXing Result directly, which skips the camera. Its text
        // goes back under the "barcode" extra with RESULT_OK.
        camera.handleResult(new Result("8714982100018", null, null, BarcodeFormat.EAN_13));

        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals("8714982100018", shadowOf(camera).getResultIntent().getStringExtra("barcode"));
    }

    @Test
    public void searchListsProductsStartingWithTheTextAndOpensOne() {
        MainActivity main = openProductsTab();
        shadowOf(main).clickMenuItem(R.id.action_search_product);
        SearchActivity search = startNext(main, SearchActivity.class);
        EditText text = search.findViewById(R.id.edit_text_search);
        ListView results = search.findViewById(R.id.list_view_search);

        // Each setText refilters through the field's text watcher before the count is read.
        // Matching is on the start of a field: "ES-" matches all three article numbers,
        // "871498220" matches the start of one barcode and "Insect" matches the start of one
        // title. "hotel" appears only inside a title, so it matches nothing.
        text.setText("ES-");
        assertEquals(3, results.getAdapter().getCount());
        text.setText("hotel");
        assertEquals(0, results.getAdapter().getCount());
        text.setText("871498220");
        assertEquals(1, results.getAdapter().getCount());
        text.setText("Insect");
        assertEquals(1, results.getAdapter().getCount());

        results.getAdapter().getView(0, null, results).performClick();
        ProductActivity product = startNext(search, ProductActivity.class);
        assertEquals("Insect hotel", ProductTest.text(product, R.id.text_view_product_title));
        product.finish();
        // When the product screen finishes with RESULT_OK, the search screen sets RESULT_OK for
        // its own caller.
        shadowOf(search).receiveResult(product.getIntent(), Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
    }
}
