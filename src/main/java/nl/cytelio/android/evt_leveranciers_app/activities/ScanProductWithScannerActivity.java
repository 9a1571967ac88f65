/*
 * Collects a barcode typed into a text field, whether by a hardware scanner or by hand, and
 * returns it to the calling activity as the "barcode" extra when Enter is pressed. A label shows
 * whether a hardware keyboard is currently available; it is set in onCreate and refreshed whenever
 * a configuration change is delivered. The activity can also open the system Bluetooth settings
 * screen.
 */
package nl.cytelio.android.evt_leveranciers_app.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import nl.cytelio.android.evt_leveranciers_app.R;

public class ScanProductWithScannerActivity extends EvtActivity{

    private EditText barcodeEditText;
    private TextView scannerStatusTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan_product_with_scanner);

        barcodeEditText = (EditText) findViewById(R.id.text_view_barcode);

        barcodeEditText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handledOnKey = false;
                // Only the key-down of Enter submits, and returning true consumes it so the field
                // does not handle Enter itself; every other key, and the Enter key-up, returns
                // false and falls through to the default handling.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    handleResult(v);
                    handledOnKey = true;
                }
                return handledOnKey;
            }
        });

        //Update scanner status
        scannerStatusTextView = (TextView) findViewById(R.id.text_view_scanner_status);
        Configuration config = getResources().getConfiguration();
        updateScannerStatus(config);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the status label in step when the keyboard state changes while this activity stays
        // alive.
        updateScannerStatus(newConfig);
    }

    public void handleResult(View v){

        // With empty text nothing happens and the activity stays open; otherwise, for example text
        // "123", the caller receives RESULT_OK with extra barcode="123" and this activity
        // finishes.
        if (barcodeEditText.getText().toString().length() > 0) {
            Bundle barcodeData = new Bundle();
            barcodeData.putString("barcode", barcodeEditText.getText().toString());
            Intent finishScanningIntent = new Intent();
            finishScanningIntent.putExtras(barcodeData);
            setResult(RESULT_OK, finishScanningIntent);
            finish();
        }
    }

    public void updateScannerStatus(Configuration config){

        // Only HARDKEYBOARDHIDDEN_NO counts as connected; YES and UNDEFINED both show the
        // not-connected text.
        if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            scannerStatusTextView.setText(getResources().getString(R.string.string_scanner_status_connected));
        }
        else{
            scannerStatusTextView.setText(getResources().getString(R.string.string_scanner_status_not_connected));
        }
    }

    public void showBluetoothSettingsAction(View view){
        Intent intentOpenBluetoothSettings = new Intent();
        intentOpenBluetoothSettings.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intentOpenBluetoothSettings);
    }
}
