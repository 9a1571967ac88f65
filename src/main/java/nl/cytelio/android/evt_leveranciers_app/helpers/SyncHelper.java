/*
 * Runs a fixed chain of webservice requests for the active user, each started from the completion
 * callback of the one before: price lists, shelf plans, products, product images, then shelf plan
 * images. Non-image responses are handed to a JsonTask. Image responses carry a zip path that goes
 * to a ZipTask, and that task's callback moves the chain on. After each step the user's matching
 * last-sync date is saved. The calling activity must also implement SyncHelperListener, because it
 * is cast to that interface to report completion.
 */
package nl.cytelio.android.evt_leveranciers_app.helpers;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.Date;
import java.util.HashMap;

import nl.cytelio.android.evt_leveranciers_app.activities.EvtActivity;
import nl.cytelio.android.evt_leveranciers_app.asynctasks.JsonTask;
import nl.cytelio.android.evt_leveranciers_app.asynctasks.WebserviceTask;
import nl.cytelio.android.evt_leveranciers_app.asynctasks.ZipTask;
import nl.cytelio.android.evt_leveranciers_app.entities.Request;
import nl.cytelio.android.evt_leveranciers_app.entities.Response;
import nl.cytelio.android.evt_leveranciers_app.entities.User;

public class SyncHelper implements WebserviceTask.WebserviceTaskListener, JsonTask.JsonTaskListener,
        ZipTask.ZipTaskListener {
    private EvtActivity callingActivity;
    /**
     * Holds only the most recently started request task; each step replaces it.
     */
    private WebserviceTask webserviceTask;
    private User activeUser;
    public SyncHelper(EvtActivity callingActivity, User activeUser){
        this.callingActivity = callingActivity;
        this.activeUser = activeUser;
    }
    /**
     * Starts the chain; every later step is triggered from onWebserviceTaskComplete or
     * onZipTaskComplete.
     */
    public void syncAll(){
        Request syncRequest = new Request();
        syncRequest.setUser(this.activeUser);
        syncPrijslijst(syncRequest);
    }

    /**
     * Each sync method sets the action id that onWebserviceTaskComplete switches on, then runs the
     * request with its progress message.
     */
    private void syncPrijslijst(Request syncRequest){
        syncRequest.setActionId(2);
        String dialogMessage = "Synchronizing price lists";
        webserviceTask = new WebserviceTask(callingActivity, this, dialogMessage);
        webserviceTask.execute(syncRequest);
    }

    private void syncSchappenplan(Request syncRequest){
        syncRequest.setActionId(5);
        String dialogMessage = "Synchronizing shelf plans";
        webserviceTask = new WebserviceTask(callingActivity, this, dialogMessage);
        webserviceTask.execute(syncRequest);
    }

    private void syncSchappenplanImages(Request syncRequest){
        syncRequest.setActionId(6);
        String dialogMessage = "Synchronizing images for shelf plans";
        webserviceTask = new WebserviceTask(callingActivity, this, dialogMessage);
        webserviceTask.execute(syncRequest);
    }

    private void syncProduct(Request syncRequest){
        syncRequest.setActionId(3);
        String dialogMessage = "Synchronizing products";
        webserviceTask = new WebserviceTask(callingActivity, this, dialogMessage);
        webserviceTask.execute(syncRequest);
    }

    private void syncProductImages(Request syncRequest){
        syncRequest.setActionId(4);
        String dialogMessage = "Synchronizing images for products";
        webserviceTask = new WebserviceTask(callingActivity, this, dialogMessage);
        webserviceTask.execute(syncRequest);
    }

    @Override
    public void onJsonTaskComplete(Response jsonResponse) { }

    /**
     * Only a successful extraction moves on: after product images it requests shelf plan images,
     * and after shelf plan images it reports success. Any other result ends the chain without
     * calling onSyncComplete.
     */
    @Override
    public void onZipTaskComplete(Response result) {
        if(result != null && result.getActionId() == 4
                && result.getResponseData() != null && result.getResponseData().equals("zip_success")){
            Request syncRequest = new Request();
            syncRequest.setUser(this.activeUser);
            syncSchappenplanImages(syncRequest);
        }
        else if(result != null && result.getActionId() == 6
                && result.getResponseData() != null && result.getResponseData().equals("zip_success")){
            ((SyncHelperListener) callingActivity).onSyncComplete(true);
        }
    }

    @Override
    public void onWebserviceTaskComplete(Response result) {
        // Image actions return a zip path rather than JSON, and "skip" means there is nothing to
        // parse, so only other responses reach the JsonTask; thanks to short-circuit evaluation
        // the "skip" check is never made for actions 4 and 6.
        if(result.getActionId() == 4
                || result.getActionId() == 6
                || result.getResponseData().equals("skip")){
            if(result.getActionId() == 4
                    || result.getActionId() == 6){
                Log.i("ZIP", (String) result.getResponseData());
            }
        }
        else{
            JsonTask jsonTask = new JsonTask(callingActivity, this);
            jsonTask.execute(result);
        }
        Request syncRequest = new Request();
        syncRequest.setUser(this.activeUser);

        // Each case saves the completion time for its step before starting the next one, so a date
        // is written even when the response was "skip".
        switch(result.getActionId()){
            case 2:
                activeUser.setLastSync_prijslijsten(new Date());
                activeUser.save();
                syncSchappenplan(syncRequest);
                break;
            case 3:
                activeUser.setLastSync_producten(new Date());
                activeUser.save();
                // Product images are only requested below Android M or when write-storage
                // permission is not denied; otherwise no further step starts and onSyncComplete is
                // not called.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                        ContextCompat.checkSelfPermission(callingActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_DENIED){
                    syncProductImages(syncRequest);
                }
                break;
            case 5:
                activeUser.setLastSync_schappenplannen(new Date());
                activeUser.save();
                syncProduct(syncRequest);
                break;
            case 4:
                activeUser.setLastSync_product_images(new Date());
                activeUser.save();
                // A "skip" response means there is nothing to extract, so the chain goes on to
                // the shelf plan images, and after those ends the sync.
                if(result.getResponseData() != null && !result.getResponseData().equals("skip")){
                    Log.i("RESPONSE_CODE", result.getActionId() + "");
                    // The zip request carries the action id, so onZipTaskComplete can tell which
                    // step finished, and it carries the zip path under the key zipPath.
                    Request zipRequest = new Request(result.getActionId());
                    HashMap<String, Object> zipInfo = new HashMap<>();
                    zipInfo.put("zipPath", result.getResponseData());
                    zipRequest.setData(zipInfo);
                    String zipMessage = "Extracting images...";
                    ZipTask zipTask = new ZipTask(callingActivity, this, zipMessage);
                    zipTask.execute(zipRequest);
                } else {
                    syncSchappenplanImages(syncRequest);
                }
                break;
            case 6:
                activeUser.setLastSync_schappenplan_images(new Date());
                activeUser.save();
                // After shelf plan images, either the zip is extracted and completion is reported
                // from onZipTaskComplete, or a "skip" ends the sync at once.
                if(result.getResponseData() != null && !result.getResponseData().equals("skip")){
                    Log.i("RESPONSE_CODE", result.getActionId() + "");
                    Request zipRequest = new Request(result.getActionId());
                    HashMap<String, Object> zipInfo = new HashMap<>();
                    zipInfo.put("zipPath", result.getResponseData());
                    zipRequest.setData(zipInfo);
                    String zipMessage = "Extracting images...";
                    ZipTask zipTask = new ZipTask(callingActivity, this, zipMessage);
                    zipTask.execute(zipRequest);
                } else {
                    ((SyncHelperListener) callingActivity).onSyncComplete(true);
                }
                break;
        }
    }

    /**
     * The sync chain calls it with true when its last step has finished.
     */
    public interface SyncHelperListener {
        public void onSyncComplete(Boolean successful);
    }
}
