/*
 * Shows a full-screen camera scanner and hands the first decoded barcode text back to the calling
 * activity, with the camera running only between onResume and onPause.
 */
package nl.cytelio.android.evt_leveranciers_app.activities;

import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scans a barcode with the camera and returns it to the caller as the "barcode" extra with
 * RESULT_OK.
 */
public class ScanProductWithCameraActivity extends EvtActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The result handler is registered before the camera starts, on every resume, so decodes
        // made after returning from a pause still reach handleResult.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        Intent finishScanningIntent = new Intent();
        finishScanningIntent.putExtra("barcode", result.getText());
        // The result is set before finish() so the caller's onActivityResult gets RESULT_OK with
        // the barcode; the screen closes on the first decode, so one code is returned per scan.
        setResult(RESULT_OK, finishScanningIntent);
        finish();
    }
}
