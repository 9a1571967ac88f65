package nl.cytelio.android.evt_leveranciers_app.asynctasks;

import android.app.Activity;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import nl.cytelio.android.evt_leveranciers_app.AuthException;
import nl.cytelio.android.evt_leveranciers_app.activities.EvtActivity;
import nl.cytelio.android.evt_leveranciers_app.activities.LoginActivity;
import nl.cytelio.android.evt_leveranciers_app.entities.Request;
import nl.cytelio.android.evt_leveranciers_app.entities.Response;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
 * Task for making a webservice call to a URL and retrieving a String response
 * from it.
 */
public class WebserviceTask extends RequestTask
{
    /**
     * Interface that makes it possible to assure every activity implementing
     * this interface, has to implement at least a
     * onWebserviceTaskComplete method.
     */
    public interface WebserviceTaskListener extends RequestTaskListener
    {
        void onWebserviceTaskComplete(Response response);

    }

    /**
     * The connection timeout for all HTTP requests.
     */
    public static final int CONNECTION_TIMEOUT = 60000;

    /**
     * The socket timeout for all HTTP requests.
     */
    public static final int SOCKET_TIMEOUT = 60000;

    /**
     * Base URL used as prefix for all synchronization requests; the system property evt.syncUrl
     * replaces the default.
     */
    public static String syncUrl = System.getProperty("evt.syncUrl", "http://203.0.113.10/api");

    /**
     * Boolean that indicates whether or not this request is an account
     * (registration) request. If this thing is set to true, authorization data
     * will not be set in the header of the request.
     */
    public boolean accountRequest = false;

    /**
     * Default constructor which calls its superclass constructor.
     * 
     * @param activity
     *            the activity that is calling the AsyncTask
     */
    public WebserviceTask(Activity activity)
    {
	super(activity);
	this.taskMessage = "Communicating with server...";
    }

    /**
     * Constructor which takes an activity and a description for the task, which
     * will be used in the progress dialog that will be displayed while the
     * AsyncTask is running. The activity is also used as the listener.
     * 
     * @param activity
     *            the calling activity
     * @param taskDescription
     *            the description of the AsyncTask (message that will be shown
     *            in progress dialogs)
     */
    public WebserviceTask(Activity activity, String taskDescription)
    {
	super(activity, taskDescription);
    }

    /**
     * Constructor as you would normally use it, which sets the calling activity
     * and callback, as well as the message which will be shown in the progress
     * dialog. It sets all the values in the superclass.
     * 
     * @param activity
     *            the Activity calling the AsyncTask
     * @param taskListener
     *            callback listener
     * @param taskMessage
     *            description of the AsyncTask
     */
    public WebserviceTask(Activity activity, RequestTaskListener taskListener, String taskMessage)
    {
	super(activity, taskListener, taskMessage);
    }

    @Override
    protected Response doInBackground(Request... requests)
    {
        // set the Request to be made
	currentRequest = requests[0];

        Response response;

        // we should not do -anything- if there is no internet connection, show the error dialog and return
        if (!((EvtActivity)callingActivity).hasInternetConnection()) {
            // run in UI thread to be able to show the nice alert
            callingActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((EvtActivity)callingActivity).showNoInternetAlert();
                }
            });
            response = null;
        // no sync necessary this time, so return an "empty" response
        } else if (!shouldSyncRequestBeExecuted()) {
            response = new Response();
            response.setActionId(currentRequest.getActionId());
            response.setResponseData("skip");

            Log.i("WEBSERVICE", "Skipping request for url " + determineActionUrl());
        // no errors, execute the Request
        } else {
            try
            {
                final String responseData;
                // lastSync is older than 24 hours, continue and determine the actionUrl
                final String actionUrl = determineActionUrl();

                if (currentRequest.getActionId() == 4 || currentRequest.getActionId() == 6)
                {
                    // it is a zip request, so make a GET request and fetch the output from the server
                    Log.i("WEBSERVICE", "Download Data via GET: " + actionUrl);
                    responseData = getDataViaGET(actionUrl, true);
                }
                else
                {
                    // try to retrieve the data by creating JSONObject that will be send as POST data
                    if (!currentRequest.getData().isEmpty())
                    {
                        // it is a normal JSON request, so make a POST request and get return the String output from the server
                        Log.i("WEBSERVICE", "Get Data via POST: " + actionUrl);
                        JSONObject dataToSend = new JSONObject(currentRequest.getData());
                        // the register request is sent without authorization header
                        if(currentRequest.getActionId() == 8) {
                            accountRequest = true;
                        }
                        responseData = getDataViaPOST(actionUrl, dataToSend);
                    } else  {
                        // empty data request, so make a GET request and return the String output
                        Log.i("WEBSERVICE", "Get Data via GET: " + actionUrl);
                        responseData = getDataViaGET(actionUrl, false);
                    }
                }

                response = new Response();
                response.setActionId(currentRequest.getActionId());
                response.setResponseData(responseData);

            }
            catch (Exception e)
            {
                e.printStackTrace();
                // display a server unreachable message
                // run in UI thread to be able to show the nice alert
                callingActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((EvtActivity)callingActivity).showServerCommunicationAlert();
                    }
                });
                response = null;
            }
        }
        return response;
    }

    /**
     * Verifies whether or not this Request of a ceratin type should indeed be
     * send. The main use for this is to prevent flooding of the server with
     * such noodly syncRequests, for example to prevent syncing the products of
     * an user twice a day.
     * 
     * @return whether or not this request should indeed be sent
     */
    private Boolean shouldSyncRequestBeExecuted()
    {
        // set the date from which a sync is allowed, result: <current date> - 1 day
        final Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.DAY_OF_MONTH, -1);
        final Date todayMinusOneDay = cal.getTime();

        // retrieve the last sync date of the current request
        final Date lastSyncDate = getLastSyncDateForCurrentRequest();

        // the sync is allowed if lastSyncDate has no result OR if lastSyncDate is older than <current date> - 1 day
        if (lastSyncDate != null && lastSyncDate.after(todayMinusOneDay))
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Gets the last sync date for the current Request. Used for determining
     * when the data belonging to such request of the current user was last
     * synced.
     * 
     * @return Date with the date when the current request made by the user the
     *         last time
     */
    private Date getLastSyncDateForCurrentRequest()
    {
        Date lastSyncDate = null;
        switch (currentRequest.getActionId())
        {
            case 3:
                lastSyncDate = ((EvtActivity)callingActivity).getActiveUser().getLastSync_producten();
                break;
            case 2:
                lastSyncDate = ((EvtActivity)callingActivity).getActiveUser().getLastSync_prijslijsten();
                break;
            case 4:
                lastSyncDate = ((EvtActivity)callingActivity).getActiveUser().getLastSync_product_images();
                break;
            case 5:
                lastSyncDate = ((EvtActivity)callingActivity).getActiveUser().getLastSync_schappenplannen();
                break;
            case 6:
                lastSyncDate = ((EvtActivity)callingActivity).getActiveUser().getLastSync_schappenplan_images();
                break;
            default:
                break;
        }

        return lastSyncDate;
    }

    /**
     * Performs a HTTP POST-request to the ActionUrl and retrieves the output
     * sent back by the webservice.
     * 
     * @param actionUrl
     *            the url that has to be requested to the webservice
     * @param dataToSend
     *            data that will be sent with the HTTP-request.
     * @return String output, containing the output received from the webservice
     * @throws URISyntaxException
     */
    public String getDataViaPOST(String actionUrl, JSONObject dataToSend) throws URISyntaxException
    {
        String jsonData = null;

        try
        {
            // create the URL we are going to use for fetching data from
            final URL url = new URL(syncUrl + actionUrl);

            // set-up the HttpURLConnection for connecting
            final HttpURLConnection urlConnection = setupPOSTHttpUrlConnection(url);

            if (dataToSend != null)
            {
                // create the JSON String to send
                final String requestObjectAsString = dataToSend.toString();
                // the body may contain credentials, so only its size is logged
                Log.i("JSON_REQUEST", "Request body length: " + requestObjectAsString.length());

                // write the POST data to the HTTP request
                OutputStream os = urlConnection.getOutputStream();
                os.write(requestObjectAsString.getBytes());
                os.flush();
                os.close();

            }

            // handle the HTTP request errors
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                throw new IOException("HTTP request failed with error code: " + urlConnection.getResponseCode());
            }
            else
            {
                // create an BufferedReader to fetch the data and put all the data into a String
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String line;

                // fetch all serverData and clean up the reader
                while ((line = bufferedReader.readLine()) != null)
                {
                    stringBuilder.append(line + "\n");
                }
                bufferedReader.close();

                // add the data to the Response object
                jsonData = stringBuilder.toString();

                Log.i("JSON_RESPONSE", jsonData);
            }
        }
        catch (IOException error)
        {
            // run in UI thread to be able to show the nice alert
            if (error instanceof SocketTimeoutException || error instanceof ConnectTimeoutException) {
                callingActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((EvtActivity)callingActivity).showServerTimeoutAlert();
                    }
                });
            } else {
                callingActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((EvtActivity)callingActivity).showServerCommunicationAlert();
                    }
                });
            }
        }

        return jsonData;
    }

    /**
     * Performs a HTTP GET-request to the ActionUrl and retrieves the output
     * sent back by the webservice.
     * 
     * @param actionUrl
     *            the url that has to be requested to the webservice
     * @param isFile
     *            if the request is one of files, set this to true so the
     *            output is written to disk and its path is returned.
     * @return String output, containing the output received from the webservice
     */
    public String getDataViaGET(String actionUrl, Boolean isFile)
    {
        String jsonData = null;
        try
        {
            // create the URL we are going to use for fetching data from
            final URL url = new URL(syncUrl + actionUrl);
            Log.i("WEBSERVICE", "URL: " + url.toString());

            // set-up the HttpURLConnection for connecting
            final HttpURLConnection urlConnection = setupGETHttpUrlConnection(url);
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new AuthException();
            // handle the HTTP request errors
            } else if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP request failed with error code: " + urlConnection.getResponseCode());
            } else {
                // if this is a request for a ZIP file, write the output to disk. Always the case with the Image requests
                if (isFile) {
                    jsonData = getServerOutputPath(urlConnection); // contains outputPath as String instance
                } else {
                    jsonData = getServerOutputAsString(urlConnection);
                }
            }
        }
        catch (IOException error)
        {
            // run in UI thread to be able to show the nice alert
            if (error instanceof SocketTimeoutException || error instanceof ConnectTimeoutException) {
                callingActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((EvtActivity)callingActivity).showServerTimeoutAlert();
                    }
                });
            } else {
                callingActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((EvtActivity)callingActivity).showServerCommunicationAlert();
                    }
                });
            }
        } catch (AuthException e) {
            callingActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the LoginActivity uses this method to login without a token (use login data only)
                    if(callingActivity instanceof LoginActivity) {
                        ((EvtActivity)callingActivity).showAuthenticationAlert(false);
                    } else {
                        // For any other activity we assume the token is expired.
                        ((EvtActivity)callingActivity).showAuthenticationAlert(true);
                    }
                }
            });
        }

        return jsonData;
    }

    /**
     * This method writes the output of the server (InputStream) to an file on
     * the users SD card so that it can be extracted from there. After the file
     * is written, it returns the filepath in a String object.
     * 
     * @return String with filepath where the InputStream was saved to.
     * @throws IOException
     */
    private String getServerOutputPath(HttpURLConnection urlConnection) throws IOException
    {
        // download the file
        final InputStream in = new BufferedInputStream(urlConnection.getInputStream());

        // setup creating the directory which will be used for storing created the ZIPs created
        File sdcardFolder = Environment.getExternalStorageDirectory();
        File evtFolder = new File(sdcardFolder.getAbsolutePath() + "/evt/");
        evtFolder.mkdirs();

        // create the FileOutputStream
        final FileOutputStream out = new FileOutputStream(evtFolder + "/" + determineLocalZipName());

        // write the InputStream to the FileOutputStream
        final byte b[] = new byte[1024];
        int count;

        while ((count = in.read(b)) >= 0)
        {
            out.write(b, 0, count);
        }

        // flush the OutputStream
        out.flush();
        out.close();
        in.close();

        return evtFolder.getAbsolutePath() + "/" + determineLocalZipName();
    }

    /**
     * Converts the InputStream from a webservice response to an String
     * instance.
     * 
     * @param urlConnection
     *            the HttpURLConnection that was used for starting the request
     * @return a String object containing the output of the server
     * @throws IOException
     */
    private String getServerOutputAsString(HttpURLConnection urlConnection) throws IOException
    {
        // create an BufferedReader to fetch the data and put it all in it
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        StringBuilder stringBuilder = new StringBuilder();
        String line;

        // fetch all serverData and clean up the reader
        while ((line = bufferedReader.readLine()) != null)
        {
            stringBuilder.append(line);
            stringBuilder.append("\n");
        }
        bufferedReader.close();

        return stringBuilder.toString();
    }

    /**
     * Determines the actionUrl for the current Request.
     * 
     * @return String with the ActionUrl that corresponds to the current
     *         Request.
     */
    private String determineActionUrl()
    {
        String actionUrl = "";
        switch (currentRequest.getActionId())
        {
            case 1:
                actionUrl = "/debiteur/me";
                break;
            case 3:
                actionUrl = "/products";
                break;
            case 2:
                actionUrl = "/prijslijsten";
                break;
            case 4:
                actionUrl = "/images";
                break;
            case 5:
                actionUrl = "/schappenplannen";
                break;
            case 6:
                actionUrl = "/schappenplannen/images";
                break;
            case 7:
                actionUrl = "/order/create";
                break;
            case 8:
                actionUrl = "/register";
                break;
            default:
                break;
        }

        // retrieve the last sync date
        final Date lastSyncDate = this.getLastSyncDateForCurrentRequest();

        // if the lastSyncDate is filled up with a useful value, append it
        if (lastSyncDate != null)
        {
            final String lastSyncDateAsString = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(lastSyncDate);
            actionUrl += "/" + lastSyncDateAsString;
        }

        return actionUrl;
    }

    private String determineLocalZipName()
    {
        String zipName = "";
        switch (currentRequest.getActionId())
        {
            case 4:
                zipName = "product_images.zip";
                break;
            case 6:
                zipName = "schappenplannen_images.zip";
                break;
            default:
                break;
        }

        return zipName;
    }

    private HttpURLConnection setupHttpUrlConnection(URL url) throws IOException {
        // Set-up HttpURLConnection
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

        if(!this.accountRequest) {
            // Set the Basic auth credentials to the header also...

            String username  = currentRequest.getUser().getUsername();
            String password  = currentRequest.getUser().getPassword();
            String encodedAuthorizationData = Base64.encodeToString((username +":"+ password).getBytes("UTF-8"), Base64.NO_WRAP);
            urlConnection.setRequestProperty("Authorization", "Basic " + encodedAuthorizationData);
        }

        // set the connection timeouts
        urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
        urlConnection.setReadTimeout(SOCKET_TIMEOUT);

        return urlConnection;
    }

    private HttpURLConnection setupGETHttpUrlConnection(URL url) throws IOException {
        return setupHttpUrlConnection(url);
    }

    private HttpURLConnection setupPOSTHttpUrlConnection(URL url) throws IOException {
        HttpURLConnection urlConnection = setupHttpUrlConnection(url);

        // Since we are working with a POST related url connection, you also need to set the request method
        urlConnection.setRequestMethod("POST");
        urlConnection.setDoOutput(true);

        return urlConnection;
    }

    @Override
    protected void onPostExecute(Response result)
    {
        if (result != null && result.getResponseData() != null) {
            super.onPostExecute(result);
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void completedCallback(Response result)
    {
	// send onWebserviceTaskComplete callback to calling activity
	((WebserviceTaskListener) callback).onWebserviceTaskComplete(result);
    }
}
