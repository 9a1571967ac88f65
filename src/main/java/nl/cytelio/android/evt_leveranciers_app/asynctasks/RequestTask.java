package nl.cytelio.android.evt_leveranciers_app.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import nl.cytelio.android.evt_leveranciers_app.entities.Request;
import nl.cytelio.android.evt_leveranciers_app.entities.Response;
import nl.cytelio.android.evt_leveranciers_app.helpers.UncancelableProgressDialog;

/**
 * Abstract AsyncTask class that is extended by the other AsyncTask classes
 * that handle Requests, for making it easier to do doInBackground work and
 * receive callbacks in an activity.
 */
public abstract class RequestTask extends AsyncTask<Request, Void, Response>
{

    /**
     * Description of the task, message that will be shown in the progress
     * dialog while the AsycnTask is active.
     */
    protected String taskMessage = "";

    /**
     * Activity that calls this AsyncTask. Cast it to an EvtActivity to use
     * methods like getActiveUser.
     */
    protected Activity callingActivity;

    /**
     * Callback object that is used for sending callbacks to the calling
     * activity/fragment.
     */
    protected RequestTaskListener callback;

    /**
     * Progress dialog that is shown while the AsyncTask is running.
     */
    protected ProgressDialog progressDialog;

    /**
     * Request currently being handled.
     */
    protected Request currentRequest;

    /**
     * Default constructor which sets the calling activity and casts it as a
     * RequestTaskListener so it can retrieve callbacks.
     * 
     * @param activity
     *            the calling activity
     */
    public RequestTask(Activity activity)
    {
	this.callingActivity = activity;
	this.callback = (RequestTaskListener) activity;
	taskMessage = "Executing request...";
    }

    /**
     * Constructor which takes an activity and a description for the task, which
     * will be used in the progress dialog that will be displayed while the
     * AsyncTask is running. The activity is also used as the
     * RequestTaskListener.
     * 
     * @param activity
     *            the calling activity
     * @param taskDescription
     *            the description of the AsyncTask (message that will be shown
     *            in progress dialogs)
     */
    public RequestTask(Activity activity, String taskDescription)
    {
	this.callingActivity = activity;
	this.callback = (RequestTaskListener) activity;
	this.taskMessage = taskDescription;
    }

    /**
     * Constructor as you would normally use it, which sets the calling activity
     * and callback, as well as the message the AsyncTask will have in the
     * progress dialog.
     * 
     * @param activity
     *            the Activity calling the AsyncTask
     * @param taskListener
     *            callback listener
     * @param taskMessage
     *            description of the AsyncTask
     */
    public RequestTask(Activity activity, RequestTaskListener taskListener, String taskMessage)
    {
	this.callingActivity = activity;
	this.callback = taskListener;
	this.taskMessage = taskMessage;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        // show the progressdialog with a chosen message
        progressDialog = new UncancelableProgressDialog(callingActivity);
        progressDialog.setMessage(taskMessage);
        progressDialog.show();
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
        progressDialog.cancel();
    }

    @Override
    protected void onPostExecute(Response result)
    {
	super.onPostExecute(result);
        progressDialog.dismiss();

	// send completedCallback to calling activity
	this.completedCallback(result);
    }

    @Override
    protected abstract Response doInBackground(Request... request);

    /**
     * Method to create the code that will execute the callback method required
     * for this task
     * 
     * @param result
     *            result from the task
     */
    protected abstract void completedCallback(Response result);

    /**
     * Marker interface for listeners that receive the callbacks of a
     * RequestTask.
     */
    public static interface RequestTaskListener
    {

    }

}
