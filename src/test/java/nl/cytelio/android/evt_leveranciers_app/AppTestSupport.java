package nl.cytelio.android.evt_leveranciers_app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Paths;

import nl.cytelio.android.evt_leveranciers_app.activities.LoginActivity;
import nl.cytelio.android.evt_leveranciers_app.activities.MainActivity;
import nl.cytelio.android.evt_leveranciers_app.activities.UserTableActivity;
import nl.cytelio.android.evt_leveranciers_app.asynctasks.WebserviceTask;
import nl.cytelio.android.evt_leveranciers_app.helpers.PrefUtils;
import webservice.WebserviceStub;

/**
 * Runs the app under Robolectric against the webservice stand-in on a free loopback port. Tasks run
 * at once on the main thread; idle() delivers their results.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected WebserviceStub server;
    private HttpServer otherServer;

    @Before
    public void startServer() throws Exception {
        server = new WebserviceStub(Paths.get("stubs"));
        server.start(0);
        WebserviceTask.syncUrl = server.getBaseUrl();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // PrefUtils keeps the context of the first activity it is given; each test starts a new application
        for (String field : new String[]{"applicationContext", "evtSettingsPref"}) {
            java.lang.reflect.Field staticField = PrefUtils.class.getDeclaredField(field);
            staticField.setAccessible(true);
            staticField.set(null, null);
        }
    }

    @After
    public void stopServer() {
        server.stop();
        if (otherServer != null) {
            otherServer.stop(0);
        }
    }

    /** Points the app at a server on the loopback address that answers every request with 200 and the body. */
    protected void answerEveryRequestWith(byte[] body) throws IOException {
        if (otherServer != null) {
            otherServer.stop(0);
        }
        otherServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        otherServer.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        otherServer.start();
        WebserviceTask.syncUrl = "http://" + otherServer.getAddress().getAddress().getHostAddress() + ":"
                + otherServer.getAddress().getPort() + "/api";
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that the given one started last, which must be of the given type. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    protected static LoginActivity logIn(String username, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.edit_text_username)).setText(username);
        ((EditText) login.findViewById(R.id.edit_text_password)).setText(password);
        login.loginAction(null);
        idle();
        return login;
    }

    /** Taps the user's row in the user table and allows storage. */
    protected static UserTableActivity chooseUser(int row) {
        UserTableActivity table = start(UserTableActivity.class, null);
        ListView users = table.findViewById(R.id.list_view_users);
        users.getAdapter().getView(row, null, users).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        table.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        return table;
    }

    /**
     * Logs in as the user, chooses it and follows MainActivity through its database switch and its
     * sync to the screen that shows the user's tabs.
     */
    protected static MainActivity openMainAs(String username, String password) {
        logIn(username, password);
        return openMainOfFirstUser();
    }

    /** Chooses the first stored user and follows MainActivity to the screen with its tabs. */
    protected static MainActivity openMainOfFirstUser() {
        MainActivity switching = startNext(chooseUser(0), MainActivity.class);
        MainActivity syncing = startNext(switching, MainActivity.class);
        return startNext(syncing, MainActivity.class);
    }

    protected static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
