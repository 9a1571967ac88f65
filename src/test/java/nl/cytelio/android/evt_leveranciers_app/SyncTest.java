/*
 * Robolectric tests of the data sync that runs when MainActivity opens. They check what reaches
 * the user's database and external storage, the order and form of the requests sent to the test
 * server, the skip of parts synced less than a day ago and the changes-only product request. They
 * also cover answers that are not JSON arrays and rejected credentials. The server's request log
 * is the main record of what was asked, and answerEveryRequestWith replaces every reply with one
 * body. A sync started from the menu ends by starting a new MainActivity, which the tests pick up
 * with startNext.
 */
package nl.cytelio.android.evt_leveranciers_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.activeandroid.query.Select;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nl.cytelio.android.evt_leveranciers_app.activities.MainActivity;
import nl.cytelio.android.evt_leveranciers_app.entities.PricelistItem;
import nl.cytelio.android.evt_leveranciers_app.entities.Product;
import nl.cytelio.android.evt_leveranciers_app.entities.Schappenplan;
import nl.cytelio.android.evt_leveranciers_app.entities.User;
import nl.cytelio.android.evt_leveranciers_app.helpers.PhpHelper;

public class SyncTest extends AppTestSupport {

    @Test
    public void syncFillsTheUsersDatabaseAndImages() {
        MainActivity main = openMainAs("jan", "tulp");

        assertEquals("evt_esschert.db", ((ApplicationState) main.getApplication()).getDatabaseName());
        // Ordering by artikelnummer makes index 0 the same product whatever order the rows were
        // inserted in.
        List<Product> products = new Select().from(Product.class).orderBy("artikelnummer").execute();
        assertEquals(3, products.size());
        assertEquals("8714982100018", products.get(0).getEanCode());
        assertEquals(5, new Select().from(PricelistItem.class).execute().size());
        List<Schappenplan> plans = new Select().from(Schappenplan.class).execute();
        assertEquals(2, plans.size());
        assertEquals(2, plans.get(0).getSchappenplanItems().size());
        // Images are unpacked under evt/images on external storage, product images under products
        // and plan images under schappenplan.
        File images = new File(Environment.getExternalStorageDirectory(), "evt/images");
        assertTrue(new File(images, "products/es-300.png").exists());
        assertTrue(new File(images, "schappenplan/plan-spring.png").exists());
        // Plan images are the last request of a sync, so a set timestamp for them shows that the
        // sync ran to its end.
        assertNotNull(main.getActiveUser().getLastSync_schappenplan_images());
    }

    @Test
    public void homeTabShowsTheUserAndTheLastSync() {
        MainActivity main = openMainAs("els", "vijver");
        User user = main.getActiveUser();

        assertEquals("Dierenspeciaalzaak Els", ProductTest.text(main, R.id.text_name_value));
        assertEquals("velda", ProductTest.text(main, R.id.text_supplier_value));
        assertEquals("V2002", ProductTest.text(main, R.id.text_debitor_number_value));
        // The expected text is built with the same PhpHelper formatting, so the check does not
        // depend on the time of the sync or the time zone.
        assertEquals(PhpHelper.convertJavaDateToSimpleDateTime(user.getLastSync_producten()),
                ProductTest.text(main, R.id.text_last_sync_value));
        assertEquals("1.0", ProductTest.text(main, R.id.text_app_version_value));
        assertNotNull(((ImageView) main.findViewById(R.id.image_supplier_logo)).getDrawable());
    }

    @Test
    public void syncRunsInOrderSkipsWithinADayAndAsksOnlyForChanges() throws Exception {
        MainActivity main = openMainAs("jan", "tulp");
        // Entry 0 is left out. Entries 1 to 5 must be these five requests in this order: price
        // lists, plans, products, images, plan images.
        assertEquals(Arrays.asList("GET /prijslijsten", "GET /schappenplannen", "GET /products", "GET /images",
                "GET /schappenplannen/images"), server.getRequestLog().subList(1, 6));

        shadowOf(main).clickMenuItem(R.id.action_sync);
        idle();
        // The log stays at 6 entries: a second sync at once sends no request, because every part
        // was synced less than a day ago.
        assertEquals(6, server.getRequestLog().size());
        main = startNext(main, MainActivity.class);

        Date october = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse("20261001");
        User user = main.getActiveUser();
        // Moving three timestamps back to an older day makes those parts run again. The products
        // request then carries that day as yyyyMMddHHmmss after the path.
        user.setLastSync_prijslijsten(october);
        user.setLastSync_schappenplannen(october);
        user.setLastSync_producten(october);
        user.save();
        // With every product deleted first, the one product that comes back shows exactly what the
        // changes request returned.
        for (Product product : new Select().from(Product.class).<Product>execute()) {
            product.delete();
        }
        shadowOf(main).clickMenuItem(R.id.action_sync);
        idle();

        assertEquals("GET /products/20261001000000", server.getRequestLog().get(8));
        List<Product> products = new Select().from(Product.class).execute();
        assertEquals(1, products.size());
        assertEquals("ES-300", products.get(0).getArtikelnummer());
    }

    @Test
    public void answersThatAreNoJsonArrayAreLoggedAndTheSyncGoesOn() throws Exception {
        logIn("jan", "tulp");
        // A body that is not a JSON array is skipped step by step. The sync still reaches its last
        // step, which sets the plan images timestamp, yet stores no product.
        answerEveryRequestWith("<html>Maintenance</html>".getBytes());
        MainActivity main = openMainOfFirstUser();
        assertNotNull(main.getActiveUser().getLastSync_schappenplan_images());
        assertTrue(new Select().from(Product.class).execute().isEmpty());

        answerEveryRequestWith(new byte[0]);
        // An empty body is tried next, with the price lists timestamp cleared so that this step
        // runs. The test passes as long as the sync ends by starting a new MainActivity.
        User user = main.getActiveUser();
        user.setLastSync_prijslijsten(null);
        user.save();
        shadowOf(main).clickMenuItem(R.id.action_sync);
        idle();
        startNext(main, MainActivity.class);
    }

    @Test
    public void imagesAtTheRootOfTheZipAreExtracted() throws Exception {
        MainActivity main = openMainAs("jan", "tulp");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The zip holds a single entry at its root, with no folder. Clearing the product images
        // timestamp makes the sync download it.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("logo.png"));
            out.write(1);
        }
        answerEveryRequestWith(zip.toByteArray());
        User user = main.getActiveUser();
        user.setLastSync_product_images(null);
        user.save();
        shadowOf(main).clickMenuItem(R.id.action_sync);
        idle();

        // A root entry is written directly under evt/images.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "evt/images/logo.png").exists());
    }

    @Test
    public void rejectedCredentialsDuringASyncCloseTheScreen() {
        MainActivity main = openMainAs("jan", "tulp");
        User user = main.getActiveUser();
        // A changed stored password makes the server reject the request, and the cleared price
        // lists timestamp makes sure a request is sent.
        user.setPassword("roos");
        user.setLastSync_prijslijsten(null);
        user.save();
        shadowOf(main).clickMenuItem(R.id.action_sync);
        idle();

        assertEquals(main.getString(R.string.alert_authentication_message), latestDialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the authentication dialog finishes MainActivity.
        idle();
        assertTrue(main.isFinishing());
    }
}
