package nl.cytelio.android.evt_leveranciers_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.activeandroid.query.Select;

import org.junit.Test;

import java.io.File;
import java.util.List;

import nl.cytelio.android.evt_leveranciers_app.activities.MainActivity;
import nl.cytelio.android.evt_leveranciers_app.entities.PricelistItem;
import nl.cytelio.android.evt_leveranciers_app.entities.Product;
import nl.cytelio.android.evt_leveranciers_app.entities.Schappenplan;

public class SyncTest extends AppTestSupport {

    @Test
    public void syncFillsTheUsersDatabaseAndImages() {
        MainActivity main = openMainAs("jan", "tulp");

        assertEquals("evt_esschert.db", ((ApplicationState) main.getApplication()).getDatabaseName());
        List<Product> products = new Select().from(Product.class).orderBy("artikelnummer").execute();
        assertEquals(3, products.size());
        assertEquals("8714982100018", products.get(0).getEanCode());
        assertEquals(5, new Select().from(PricelistItem.class).execute().size());
        List<Schappenplan> plans = new Select().from(Schappenplan.class).execute();
        assertEquals(2, plans.size());
        assertEquals(2, plans.get(0).getSchappenplanItems().size());
        File images = new File(Environment.getExternalStorageDirectory(), "evt/images");
        assertTrue(new File(images, "products/es-300.png").exists());
        assertTrue(new File(images, "schappenplan/plan-spring.png").exists());
        assertNotNull(main.getActiveUser().getLastSync_schappenplan_images());
    }
}
