/*
 * Login screen that reads a username and password and refuses them if a stored user already
 * matches both. Otherwise it sends a request carrying an unsaved User through WebserviceTask, with
 * this activity as the completion listener. onWebserviceTaskComplete parses the response string as
 * a JSON array, turns its first element into a User and copies the typed credentials onto it. It
 * then saves that user and opens UserTableActivity. An empty array or a parse failure logs the
 * error and shows the JSON alert. loginAction and requestAnAccountAction take a View, matching
 * click handlers declared in a layout.
 */
package nl.cytelio.android.evt_leveranciers_app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParseException;

import java.lang.reflect.Modifier;

import nl.cytelio.android.evt_leveranciers_app.R;
import nl.cytelio.android.evt_leveranciers_app.asynctasks.WebserviceTask;
import nl.cytelio.android.evt_leveranciers_app.entities.Request;
import nl.cytelio.android.evt_leveranciers_app.entities.Response;
import nl.cytelio.android.evt_leveranciers_app.entities.User;

import org.json.JSONException;

public class LoginActivity extends EvtActivity implements WebserviceTask.WebserviceTaskListener {

    private EditText usernameText;
    private EditText passwordText;
    private Button requestAccountButton;

    /**
     * Carries the typed credentials from loginAction to the callback, which copies them onto the
     * user parsed from the response.
     */
    private User loginUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Enables the Up arrow, which EvtActivity handles by finishing this screen.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        usernameText = (EditText) findViewById(R.id.edit_text_username);
        passwordText = (EditText) findViewById(R.id.edit_text_password);
        requestAccountButton = (Button) findViewById(R.id.button_request_an_account);

        passwordText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    loginAction(v);
                    return true;
                }
                return false;
            }
        });
    }

    public void loginAction(View view) {
        String username = usernameText.getText().toString();
        String password = passwordText.getText().toString();

        // A stored user with both the same username and password blocks a new download, and the
        // dialog is shown instead.
        loginUser = User.getUserByUsernameAndPassword(username, password);
        if (loginUser != null) {
            showAlertDialogWithOk("User already exists", "A user with this username already exists! Please try another one.");
        }
        else {
            loginUser = new User();
            loginUser.setUsername(username);
            loginUser.setPassword(password);

            // The unsaved user rides along with the request, so the task has the credentials and
            // nothing is written to the database yet.
            Request pullDebiteurInformationRequest = new Request(1);
            pullDebiteurInformationRequest.setUser(loginUser);

            WebserviceTask webserviceTask = new WebserviceTask(this, "Downloading personal information...");
            webserviceTask.execute(pullDebiteurInformationRequest);
        }
    }

    @Override
    public void onWebserviceTaskComplete(Response result) {
        // The cast requires the task to deliver its response data as a String.
        String responseJsonAsString = (String) result.getResponseData();

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Besides transient and static fields, which Gson skips by default, final fields of User
        // are also left unfilled from the JSON.
        gsonBuilder.excludeFieldsWithModifiers( Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
        Gson gson = gsonBuilder.create();

        try {
            JsonArray usersArray = gson.fromJson(responseJsonAsString, JsonArray.class);

            // Gson returns null for empty input, so both a null and an empty array end up in the
            // else branch.
            if (usersArray != null && usersArray.size() > 0) {
                // Only the first array element is used. The credentials are overwritten with the
                // typed values before saving, whatever the JSON contained.
                User fullUser = gson.fromJson(usersArray.get(0), User.class);
                fullUser.setUsername(loginUser.getUsername());
                fullUser.setPassword(loginUser.getPassword());
                fullUser.save();

                // Show the user table
                Intent showUserTableIntent = new Intent(this, UserTableActivity.class);
                startActivity(showUserTableIntent);
            }
            else {
                // Throwing here routes the empty-result case into the same catch block and alert
                // as malformed JSON.
                throw new JSONException("Users Array is empty!");
            }
        } catch (JSONException | JsonParseException e) {
            Log.i("JSON_ERROR", e.getMessage());
            showJsonAlert();
        }
    }

    public void requestAnAccountAction(View view) {
        // Opens the account request screen. Login state is untouched, so the fields keep their
        // text when the user comes back.
        Intent intent = new Intent(getApplicationContext(), RequestAccountActivity.class);
        startActivity(intent);
    }
}
