package nl.cytelio.android.evt_leveranciers_app.asynctasks;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import nl.cytelio.android.evt_leveranciers_app.activities.EvtActivity;
import nl.cytelio.android.evt_leveranciers_app.entities.Request;
import nl.cytelio.android.evt_leveranciers_app.entities.Response;

/**
 * Task for extracting a ZIP file with images to the sdcard in the
 * doInBackground. Nothing from the ZIP is stored in the database.
 */
public class ZipTask extends RequestTask
{
    /**
     * Interface that makes it possible to assure every activity implementing
     * this interface, has to implement at least a onZipTaskComplete method.
     */
    public interface ZipTaskListener extends RequestTaskListener
    {
        void onZipTaskComplete(Response response);
    }

    /**
     * Default constructor which calls its superclass constructor.
     * 
     * @param activity
     *            the activity that is calling the AsyncTask
     */
    public ZipTask(Activity activity)
    {
	super(activity);
    }

    /**
     * Constructor which takes an activity and a description for the task, which
     * will be used in the progressdialog that will be displayed while the
     * AsyncTask is running. The activity is also used as the listener.
     * 
     * @param activity
     *            the calling activity
     * @param taskDescription
     *            the description of the AsyncTask (message that will be shown
     *            in progress dialogs)
     */
    public ZipTask(Activity activity, String taskDescription)
    {
	super(activity, taskDescription);
    }

    /**
     * Constructor as you would normally use it, which sets the calling activity
     * and callback, as well as the message the AsyncTask will have in
     * progressdialogs.
     * 
     * @param activity
     *            the Activity calling the AsyncTask
     * @param taskListener
     *            callback listener
     * @param taskMessage
     *            description of the AsyncTask
     */
    public ZipTask(Activity activity, RequestTaskListener taskListener, String taskMessage)
    {
	super(activity, taskListener, taskMessage);
    }

    @Override
    protected Response doInBackground(Request... requests)
    {
	// try to extract the ZIP file with all its images to the sdcard
        File sdcardFolder = Environment.getExternalStorageDirectory();
        File evtImagesFolder = new File(sdcardFolder.getAbsolutePath() + "/evt/images/");

        Response zipExtractResponse;
	try
	{
            // check if the images directory exists on disk, create it if it does NOT exist
            Boolean imagesFolderExistsOrIsCreated = evtImagesFolder.isDirectory() ? true : evtImagesFolder.mkdirs();

            if (!imagesFolderExistsOrIsCreated)
            {
                // if directory cannot be created, throw an exception
                throw new Exception("Unable to use the required folder: " + evtImagesFolder.getAbsolutePath());
            }

            // create input for file where the zip is located
            final String inputZipfile = (String) requests[0].getData().get("zipPath");
            Log.i("ZIP", "Extracting zip: " + requests[0].getData().get("zipPath"));
            final FileInputStream fin = new FileInputStream(inputZipfile);
            final ZipInputStream zin = new ZipInputStream(fin);


            ZipEntry zipEntry;
            // loop trough all entries in the zip file
            while ((zipEntry = zin.getNextEntry()) != null)
            {
                // skip entries that would end up outside the images folder
                String entryPath = new File(evtImagesFolder, zipEntry.getName()).getCanonicalPath();
                if (!entryPath.startsWith(evtImagesFolder.getCanonicalPath() + File.separator))
                {
                    continue;
                }

                if (zipEntry.isDirectory())
                {
                    // we are dealing with a directory, create it if it does not already exist
                    File zipDirectory = new File(evtImagesFolder.getAbsolutePath() + "/" + zipEntry.getName());
                    zipDirectory.mkdirs();
                }
                else
                {
                    // create the directory that is required by the file, if it does not already exist
                    String relativeDir = zipEntry.getName().substring(0, Math.max(0, zipEntry.getName().lastIndexOf("/")));
                    File zipDirectory = new File(evtImagesFolder.getAbsolutePath() + "/" + relativeDir);
                    zipDirectory.mkdirs();


                    // put all info into the ByteArrayOutputStream
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int count;

                    while ((count = zin.read(buffer)) != -1)
                    {
                        baos.write(buffer, 0, count);
                    }

                    // copy all the bytes to an array and save the file to the SD card
                    byte[] bytes = baos.toByteArray();
                    FileOutputStream fout = new FileOutputStream(evtImagesFolder.getAbsolutePath() + "/" + zipEntry.getName());
                    fout.write(bytes);
                    zin.closeEntry();
                    fout.close();
                }
            }
            zin.close();
	}
	catch (Exception e)
	{
            Log.i("ZIP", e.getMessage());

            // run in UI thread to be able to show the nice alert
            callingActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((EvtActivity)callingActivity).showAlertDialogWithOk("Error", "Error while extracting ZIP file with images. Please check if there is enough space on the device.");
                }
            });
            return null;
        }

        // everything went OK, return the Response to the calling ZipTaskListener
        zipExtractResponse = new Response(requests[0].getActionId());
        // no relevant data to save when everything was ok, so just put a String value in the Response
        zipExtractResponse.setResponseData("zip_success");
        return zipExtractResponse;
    }

    @Override
    protected void completedCallback(Response result)
    {
	// send onZipTaskComplete callback to calling activity
	((ZipTaskListener) callback).onZipTaskComplete(result);
    }
}
