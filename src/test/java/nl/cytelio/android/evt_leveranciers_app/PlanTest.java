/*
 * Tests the Schappenplan screens: a plan from the main screen's plan list opens its image in a
 * TouchImageView, and from there the plan's product list. One test opens a product from the plan
 * and orders all of the plan's products twice, checking quantities, prices and line numbers; the
 * other orders from a plan with a product that cannot be found. Each test logs in afresh through
 * openPlanProducts.
 */
package nl.cytelio.android.evt_leveranciers_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import nl.cytelio.android.evt_leveranciers_app.activities.MainActivity;
import nl.cytelio.android.evt_leveranciers_app.activities.ProductActivity;
import nl.cytelio.android.evt_leveranciers_app.activities.SchappenplanImageActivity;
import nl.cytelio.android.evt_leveranciers_app.activities.SchappenplanProductsActivity;
import nl.cytelio.android.evt_leveranciers_app.entities.OrderItem;
import nl.cytelio.android.evt_leveranciers_app.entities.Orders;
import nl.cytelio.android.evt_leveranciers_app.entities.TouchImageView;

public class PlanTest extends AppTestSupport {

    private static SchappenplanProductsActivity openPlanProducts(int row) {
        MainActivity main = openMainAs("jan", "tulp");
        ListView plans = main.findViewById(R.id.list_view_plan);
        plans.getAdapter().getView(row, null, plans).performClick();
        SchappenplanImageActivity image = startNext(main, SchappenplanImageActivity.class);
        ViewGroup content = image.findViewById(android.R.id.content);
        // The zoomable image is the first child of the content root, and a set drawable shows the
        // plan image was loaded.
        assertNotNull(((TouchImageView) content.getChildAt(0)).getDrawable());
        shadowOf(image).clickMenuItem(R.id.action_show_products);
        return startNext(image, SchappenplanProductsActivity.class);
    }

    private static OrderItem line(String artikelnummer) {
        // Looks up the current order's line for the article, which assumes a current order exists.
        return Orders.getActiveOrder().getOrderItemForArtikelnummer(artikelnummer);
    }

    @Test
    public void planItemsOpenTheirProductAndOrderAllPricesTheNewTotal() {
        SchappenplanProductsActivity plan = openPlanProducts(0);
        ListView items = plan.findViewById(R.id.list_view_order_products);
        assertEquals(2, items.getAdapter().getCount());
        TextView name = items.getAdapter().getView(0, null, items).findViewById(R.id.text_view_order_product_name);
        assertEquals("Bird house Robin", name.getText().toString());

        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        ProductActivity product = startNext(plan, ProductActivity.class);
        // The product screen opens with the plan's quantity of 8 already filled in.
        assertEquals("8", ProductTest.text(product, R.id.edit_text_bestellen));

        shadowOf(plan).clickMenuItem(R.id.action_order_all_products);
        assertEquals("Articles successfully added to your order.", latestDialogMessage());
        // After the first order-all the line has 8 items at 2.00 each.
        assertEquals(8, line("ES-100").getAantal());
        assertEquals(2.00, line("ES-100").getPrijs(), 0.001);
        shadowOf(plan).clickMenuItem(R.id.action_order_all_products);
        // Ordering all again doubles the quantity to 16, and the price is recalculated for the new
        // total, dropping to 1.50.
        assertEquals(16, line("ES-100").getAantal());
        assertEquals(1.50, line("ES-100").getPrijs(), 0.001);
        assertEquals(4, line("ES-200").getAantal());
        // The second article gets line number 2, after the first article's line.
        assertEquals(2, line("ES-200").getRegelnummer());
        // The plan screen ends with RESULT_OK, so the screen that opened it knows to refresh.
        assertEquals(Activity.RESULT_OK, shadowOf(plan).getResultCode());
    }

    @Test
    public void orderAllWithAMissingProductIsPartial() {
        SchappenplanProductsActivity plan = openPlanProducts(1);
        // The second plan lists a product that cannot be found, so the order-all is partial.
        shadowOf(plan).clickMenuItem(R.id.action_order_all_products);

        assertEquals("Some products could not be found. The other products have been added to your order.", latestDialogMessage());
        assertEquals(6, line("ES-300").getAantal());
        // Only the found article gets a line, with its 6 items.
        assertEquals(1, Orders.getActiveOrder().getOrderItems().size());

        ListView items = plan.findViewById(R.id.list_view_order_products);
        // Opening the plan row of the missing product starts the product screen, which can only
        // show its load error.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        startNext(plan, ProductActivity.class);
        assertEquals("Unable to load the specified product. Please select another product", latestDialogMessage());
    }
}
