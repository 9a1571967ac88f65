package nl.cytelio.android.evt_leveranciers_app.activities;

import android.os.Bundle;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.HashMap;

import nl.cytelio.android.evt_leveranciers_app.R;
import nl.cytelio.android.evt_leveranciers_app.asynctasks.WebserviceTask;
import nl.cytelio.android.evt_leveranciers_app.entities.Request;
import nl.cytelio.android.evt_leveranciers_app.entities.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestAccountActivity extends EvtActivity implements WebserviceTask.WebserviceTaskListener {

    private Spinner supplierSpinner;
    private EditText nameText;
    private EditText emailText;
    private EditText functionText;
    private EditText phoneNumberText;
    private EditText organizationText;

    private String name;
    private String email;
    private String function;
    private String phoneNumber;
    private String organization;
    /**
     * Set only by the spinner listener, so it holds the last reported selection and stays null
     * until the listener fires.
     */
    private String supplier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_account);

        supplierSpinner = (Spinner) findViewById(R.id.spinner_supplier);
        nameText = (EditText) findViewById(R.id.edit_text_name);
        emailText = (EditText) findViewById(R.id.edit_text_email);
        functionText = (EditText) findViewById(R.id.edit_text_function);
        phoneNumberText = (EditText) findViewById(R.id.edit_text_phone_number);
        organizationText = (EditText) findViewById(R.id.edit_text_organization);

        supplierSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                supplier = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.request_account, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.action_add_account_request) {
            if (validate()) {
                sendAccountRequest();
            }
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Every field is checked without short-circuiting, so all errors show at once; each failing
     * field requests focus in turn, leaving focus on the last invalid one. Also copies the text
     * into the fields that sendAccountRequest reads, so it must run before sending.
     */
    public boolean validate() {
        boolean valid = true;

        name = nameText.getText().toString();
        email = emailText.getText().toString();
        function = functionText.getText().toString();
        phoneNumber = phoneNumberText.getText().toString();
        organization = organizationText.getText().toString();

        // Needs at least 3 characters: "Al" fails, "Ali" passes.
        if (name.isEmpty() || name.length() < 3) {
            nameText.setFocusableInTouchMode(true);
            nameText.requestFocus();
            nameText.setError("Name should contain at least 3 letters");
            valid = false;
        } else {
            nameText.setError(null);
        }

        // Checked with Android's Patterns.EMAIL_ADDRESS.
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailText.setFocusableInTouchMode(true);
            emailText.requestFocus();
            emailText.setError("Enter a valid e-mail address");
            valid = false;
        } else {
            emailText.setError(null);
        }

        if (function.isEmpty() || function.length() < 3) {
            functionText.setFocusableInTouchMode(true);
            functionText.requestFocus();
            functionText.setError("Function should contain at least 3 letters");
            valid = false;
        } else {
            functionText.setError(null);
        }

        // Checked with Android's Patterns.PHONE.
        if (phoneNumber.isEmpty() || !Patterns.PHONE.matcher(phoneNumber).matches()) {
            phoneNumberText.setFocusableInTouchMode(true);
            phoneNumberText.requestFocus();
            phoneNumberText.setError("Enter a valid phone number");
            valid = false;
        } else {
            phoneNumberText.setError(null);
        }

        if (organization.isEmpty() || organization.length() < 3) {
            organizationText.setFocusableInTouchMode(true);
            organizationText.requestFocus();
            organizationText.setError("Organization should contain at least 3 letters");
            valid = false;
        } else {
            organizationText.setError(null);
        }

        return valid;
    }

    public void sendAccountRequest() {
        String accountJson = "{\"name\":\"" + name + "\",\n" +
                "\"email\":\"" + email + "\",\n" +
                "\"function\":\"" + function + "\",\n" +
                "\"phone\":\"" + phoneNumber + "\",\n" +
                "\"organization\":\"" + organization + " \",\n" +
                "\"supplier\":\"" + supplier + "\"}";


        // This map is what goes into the request data, keyed as name, email, function, phone,
        // organization and supplier.
        HashMap<String, Object> accountData = new HashMap<String, Object>();
        accountData.put("name", name);
        accountData.put("email", email);
        accountData.put("function", function);
        accountData.put("phone", phoneNumber);
        accountData.put("organization", organization);
        accountData.put("supplier", supplier);

        Request sendAccountRequest = new Request();
        // The same action id is checked on the response.
        sendAccountRequest.setActionId(8);
        sendAccountRequest.setData(accountData);

        // The task gets this activity, which receives onWebserviceTaskComplete, and a message
        // text.
        WebserviceTask webserviceTask = new WebserviceTask(this, "Sending account request");
        webserviceTask.execute(sendAccountRequest);
    }

    @Override
    public void onWebserviceTaskComplete(Response result) {
        // Responses for other action ids, or with null data, produce no feedback.
        if (result.getActionId() == 8) {
            if (result.getResponseData() != null) {
                try {
                    // Only checks that the response is valid JSON
                    new JSONObject((String) result.getResponseData());

                    showAlertDialogWithOkToFinish("Success","The account information has been sent successfully");
                } catch (JSONException e) {
                    // Data that is not a JSON object shows the JSON error alert instead.
                    showJsonAlert();
                }
            }
        }
    }
}
