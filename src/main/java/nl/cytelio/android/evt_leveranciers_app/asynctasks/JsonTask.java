package nl.cytelio.android.evt_leveranciers_app.asynctasks;

import android.os.AsyncTask;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Modifier;
import java.util.HashMap;

import nl.cytelio.android.evt_leveranciers_app.activities.EvtActivity;
import nl.cytelio.android.evt_leveranciers_app.entities.PricelistItem;
import nl.cytelio.android.evt_leveranciers_app.entities.Product;
import nl.cytelio.android.evt_leveranciers_app.entities.Response;
import nl.cytelio.android.evt_leveranciers_app.entities.Schappenplan;
import nl.cytelio.android.evt_leveranciers_app.entities.SchappenplanItem;
import nl.cytelio.android.evt_leveranciers_app.helpers.UncancelableProgressDialog;

import org.json.JSONException;

/**
 * AsyncTask class specifically for converting JSON strings in Response
 * objects to actual Java entity objects and saving them to the database.
 */
public class JsonTask extends AsyncTask<Response, Void, Response>
{
    /**
     * Interface that must be implemented by any activity to make use of this
     * AsyncTask class.
     */
    public static interface JsonTaskListener
    {

        /**
         * Callback method that must be implemented by the
         * EvtActivity-subclass that is calling this class.
         *
         * @param response
         *            the response created after processing the JSON data
         */
        public void onJsonTaskComplete(Response response);

    }

    private final EvtActivity activity;
    private final JsonTaskListener callback;
    private final Gson gson;

    /**
     * Progress dialog that is shown while the JsonTask is running.
     */
    private UncancelableProgressDialog progressDialog;

    /**
     * Default constructor which sets the calling activity, callback and gson
     * objects.
     * 
     * @param callingActivity
     *            the activity that calls this AsyncTask
     * @param taskListener
     *            the listener where the callback will be sent to
     */
    public JsonTask(EvtActivity callingActivity, JsonTaskListener taskListener)
    {
	this.activity = callingActivity;
	this.callback = taskListener;

        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
	this.gson = gsonBuilder.create();
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        progressDialog = new UncancelableProgressDialog(activity);
        progressDialog.setMessage("Processing data...");
        progressDialog.show();
    }

    @Override
    protected Response doInBackground(Response... response)
    {
	final String responseJsonAsString = (String) response[0].getResponseData();

        try
        {
            JsonArray itemsArray = gson.fromJson(responseJsonAsString, JsonArray.class);

            if (itemsArray == null || itemsArray.size() <= 0)
                throw new JSONException("json array is empty!");

            // loop, create and save the objects from the json array
            saveItemsToDatabase(response[0].getActionId(), itemsArray);

        }
        catch (JSONException | JsonParseException e)
        {
            Log.i("JSON_ERROR", e.getMessage());
        }

        final Response jsonResponse = new Response(response[0].getActionId());

        final HashMap<String, Boolean> responseOk = new HashMap<String, Boolean>();
        responseOk.put("responseOk", true);
        jsonResponse.setResponseData(responseOk);

	return jsonResponse;
    }

    private void saveItemsToDatabase(int actionId, JsonArray itemsArray)
    {
        // speed up performance
        ActiveAndroid.beginTransaction();
        try
        {
            switch (actionId)
            {
                // request to productsdatabase
                case 3:
                    for (JsonElement productObject : itemsArray)
                    {
                        Product product = gson.fromJson(productObject, Product.class);
                        product.saveOrReplace();
                    }

                    break;
                // request to pricelist database
                case 2:
                    for (JsonElement pricelistObject : itemsArray)
                    {
                        PricelistItem pricelistItem = gson.fromJson(pricelistObject, PricelistItem.class);
                        pricelistItem.saveOrReplace();
                    }

                    break;
                // request to shelfplans database
                case 5:
                    for (JsonElement shelfplanObject : itemsArray)
                    {
                        Schappenplan schappenplan = gson.fromJson(shelfplanObject, Schappenplan.class);
                        schappenplan.save();
                        JsonArray shelfplanProducts = shelfplanObject.getAsJsonObject().getAsJsonArray("products");

                        Log.i("JSON", "shelfplan products: " + shelfplanProducts.size());

                        // loop trough the products for every shelf plan
                        for (JsonElement shelfplanItemObject : shelfplanProducts)
                        {
                            SchappenplanItem schappenplanItem = gson.fromJson(shelfplanItemObject,
                                    SchappenplanItem.class);
                            schappenplanItem.setSchappenplan(schappenplan);
                            schappenplanItem.save();
                        }
                    }

                    break;
                default:
                    break;
            }
            ActiveAndroid.setTransactionSuccessful();

        }
        finally
        {
            ActiveAndroid.endTransaction();
        }
    }

    @Override
    protected void onPostExecute(Response jsonResponse)
    {
        super.onPostExecute(jsonResponse);

        progressDialog.dismiss();

        // send onJsonTaskComplete callback to calling activity
        this.callback.onJsonTaskComplete(jsonResponse);
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
        progressDialog.cancel();
    }
}
