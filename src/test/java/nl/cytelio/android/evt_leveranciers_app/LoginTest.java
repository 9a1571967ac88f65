/*
 * Tests the login and account request screens against WebserviceStub. A good login stores the
 * server's user and opens the user table, while a wrong password, a duplicate user, an answer that
 * is not JSON, no network and an unreachable server each show their own alert and store nothing.
 * Other tests check that Enter on the password field logs in, that an account request reaches the
 * server, and that the request form reports an error per field before anything is sent.
 */
package nl.cytelio.android.evt_leveranciers_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.activeandroid.query.Select;
import com.google.gson.JsonObject;

import org.junit.Test;

import nl.cytelio.android.evt_leveranciers_app.activities.LoginActivity;
import nl.cytelio.android.evt_leveranciers_app.activities.RequestAccountActivity;
import nl.cytelio.android.evt_leveranciers_app.activities.UserTableActivity;
import nl.cytelio.android.evt_leveranciers_app.asynctasks.WebserviceTask;
import nl.cytelio.android.evt_leveranciers_app.entities.User;

public class LoginTest extends AppTestSupport {

    @Test
    public void loginStoresTheServersUserAndShowsTheUserTable() {
        LoginActivity login = logIn("els", "vijver");

        // The database starts empty in each test, so the single stored row is the user this login
        // created.
        User user = new Select().from(User.class).executeSingle();
        assertEquals("els", user.getUsername());
        assertEquals("Dierenspeciaalzaak Els", user.getNaam());
        assertEquals("V2002", user.getDebiteurnummer());
        assertEquals("EUR", user.getValuta());
        assertEquals("velda", user.getTargetDatabase());
        assertEquals(UserTableActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordAndKnownUserAreRefused() {
        LoginActivity login = logIn("jan", "roos");
        // A refused login shows the authentication alert and stores no user.
        assertEquals(login.getString(R.string.alert_authentication_message), latestDialogMessage());
        assertTrue(new Select().from(User.class).execute().isEmpty());

        logIn("jan", "tulp");
        // Logging in twice with the same good credentials makes the second attempt fail on the
        // existing user, so exactly one row remains.
        logIn("jan", "tulp");
        assertEquals("A user with this username already exists! Please try another one.", latestDialogMessage());
        assertEquals(1, new Select().from(User.class).execute().size());
    }

    @Test
    public void answerThatIsNoUsersArrayShowsTheJsonAlert() throws Exception {
        // Both an empty body and an HTML page count as answers that are not a users array;
        // answerEveryRequestWith points the app at a server that returns the body with status 200.
        for (String body : new String[]{"", "<html>Maintenance</html>"}) {
            answerEveryRequestWith(body.getBytes());
            LoginActivity login = logIn("jan", "tulp");
            assertEquals(login.getString(R.string.alert_json_error_message), latestDialogMessage());
        }
        assertTrue(new Select().from(User.class).execute().isEmpty());
    }

    @Test
    public void enterOnThePasswordFieldLogsIn() {
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.edit_text_username)).setText("jan");
        EditText password = login.findViewById(R.id.edit_text_password);
        password.setText("tulp");
        // Only a key-down is dispatched, which is enough to trigger the password field's login
        // action.
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();

        assertEquals("jan", new Select().from(User.class).<User>executeSingle().getUsername());
    }

    @Test
    public void noNetworkAndUnreachableServerShowTheirAlerts() {
        ConnectivityManager connectivity = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved here so it can be restored for the second half of the test.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LoginActivity login = logIn("jan", "tulp");
        assertEquals(login.getString(R.string.alert_no_internet_error_message), latestDialogMessage());
        // The network check comes before any request, so the stub logs nothing.
        assertTrue(server.getRequestLog().isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back but the stub stopped, the request itself fails, which shows the
        // server communication alert instead of the no-internet one.
        server.stop();
        logIn("jan", "tulp");
        assertEquals(login.getString(R.string.alert_server_communication_error_message), latestDialogMessage());
        assertTrue(new Select().from(User.class).execute().isEmpty());
    }

    @Test
    public void accountRequestIsSentWithoutCredentials() {
        LoginActivity login = start(LoginActivity.class, null);
        login.requestAnAccountAction(null);
        RequestAccountActivity request = startNext(login, RequestAccountActivity.class);
        ((Spinner) request.findViewById(R.id.spinner_supplier)).setSelection(1);
        idle();
        fill(request, "Piet Jansen", "piet@example.org", "Buyer", "+31 20 1234567", "Tuin BV");

        shadowOf(request).clickMenuItem(R.id.action_add_account_request);
        idle();

        // The stub records the posted registration, so its fields can be checked as they arrived
        // on the server.
        JsonObject received = server.getReceivedRegistrations().get(0);
        assertEquals("piet@example.org", received.get("email").getAsString());
        assertEquals("velda", received.get("supplier").getAsString());
        assertEquals("The account information has been sent successfully", latestDialogMessage());
    }

    @Test
    public void eachAccountFieldShowsItsOwnError() {
        RequestAccountActivity request = start(RequestAccountActivity.class, null);
        // Each value breaks one rule: two letters for name, an e-mail without a domain, two
        // letters for function, letters as a phone number and an empty organization.
        fill(request, "Pi", "piet@", "ab", "phone", "");
        shadowOf(request).clickMenuItem(R.id.action_add_account_request);
        idle();

        assertEquals("Name should contain at least 3 letters", error(request, R.id.edit_text_name));
        assertEquals("Enter a valid e-mail address", error(request, R.id.edit_text_email));
        assertEquals("Function should contain at least 3 letters", error(request, R.id.edit_text_function));
        assertEquals("Enter a valid phone number", error(request, R.id.edit_text_phone_number));
        assertEquals("Organization should contain at least 3 letters", error(request, R.id.edit_text_organization));
        // Validation fails before any request is made, so the stub has logged nothing.
        assertTrue(server.getRequestLog().isEmpty());

        fill(request, "Piet", "piet@example.org", "Buyer", "020-1234567", "Tuin");
        // Validating again with good values clears the earlier errors, which is why the name
        // field's error is null afterwards.
        assertTrue(request.validate());
        assertNull(error(request, R.id.edit_text_name));
    }

    /**
     * Values are set in the order name, e-mail, function, phone number, organization, and at least
     * five must be passed.
     */
    private static void fill(RequestAccountActivity request, String... values) {
        int[] fields = {R.id.edit_text_name, R.id.edit_text_email, R.id.edit_text_function,
                R.id.edit_text_phone_number, R.id.edit_text_organization};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) request.findViewById(fields[i])).setText(values[i]);
        }
    }

    /**
     * Returns null when the field shows no error, so a cleared error can be asserted with
     * assertNull.
     */
    private static String error(RequestAccountActivity request, int field) {
        CharSequence error = ((EditText) request.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }
}
