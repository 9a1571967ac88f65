/*
 * Robolectric tests of the product screen: opening a product from the products tab, pricing a
 * typed quantity by its tier and saving it to the active order, refusing a zero quantity and
 * warning before an unpriced one, and reaching the image and description screens. Each test starts
 * from openMainAs with the same user name and password. The three static helpers are also called
 * from other test classes. openFromProductsTab clicks a row of the tab's list and returns the
 * ProductActivity that startNext yields, text reads the string of a TextView, and activeOrderItems
 * reads the lines of Orders.getActiveOrder().
 */
package nl.cytelio.android.evt_leveranciers_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import nl.cytelio.android.evt_leveranciers_app.activities.MainActivity;
import nl.cytelio.android.evt_leveranciers_app.activities.ProductActivity;
import nl.cytelio.android.evt_leveranciers_app.activities.ProductDetailsActivity;
import nl.cytelio.android.evt_leveranciers_app.activities.ProductImageActivity;
import nl.cytelio.android.evt_leveranciers_app.entities.OrderItem;
import nl.cytelio.android.evt_leveranciers_app.entities.Orders;
import nl.cytelio.android.evt_leveranciers_app.entities.TouchImageView;

public class ProductTest extends AppTestSupport {

    static ProductActivity openFromProductsTab(MainActivity main, int row) {
        ListView products = main.findViewById(R.id.list_view_products);
        // getView with a null convertView inflates a fresh row that is not attached to the list.
        // performClick then runs only a click listener set on the row view itself, because
        // ListView item clicks are not involved.
        products.getAdapter().getView(row, null, products).performClick();
        return startNext(main, ProductActivity.class);
    }

    static String text(Activity activity, int id) {
        // EditText is a TextView, so this also reads the quantity field. A view of another class
        // gives a ClassCastException, and an id not in the layout gives a NullPointerException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static List<OrderItem> activeOrderItems() {
        // The result is dereferenced at once, so callers need an active order to exist when they
        // call this.
        Orders activeOrder = Orders.getActiveOrder();
        return activeOrder.getOrderItems();
    }

    @Test
    public void productsTabListsByArtikelnummerAndOpensTheProduct() {
        MainActivity main = openMainAs("jan", "tulp");
        ListView products = main.findViewById(R.id.list_view_products);
        // Rows are expected in artikelnummer order, so the row at index 2 carries the highest
        // number, ES-300.
        assertEquals(3, products.getAdapter().getCount());
        TextView lastNumber = products.getAdapter().getView(2, null, products).findViewById(R.id.text_view_product_number);
        assertEquals("ES-300", lastNumber.getText().toString());

        ProductActivity product = openFromProductsTab(main, 1);
        assertEquals("Feeding table", text(product, R.id.text_view_product_title));
        // The stock label is compared through getString(R.string.no) rather than a literal, so the
        // check holds for any translation.
        assertEquals(product.getString(R.string.no), text(product, R.id.text_view_voorraad_fix));
    }

    @Test
    public void typedQuantityIsPricedFromItsTierAndSaved() {
        MainActivity main = openMainAs("jan", "tulp");
        ProductActivity product = openFromProductsTab(main, 0);
        // Product 0 has an order unit of 4 and the quantity field starts at that unit, so 4 × 2.00
        // gives the 8.00 EUR total.
        assertEquals("4", text(product, R.id.text_view_bestel_eenheid));
        assertEquals("4", text(product, R.id.edit_text_bestellen));
        assertEquals("2.00 EUR", text(product, R.id.text_view_price_per_unit));
        assertEquals("8.00 EUR", text(product, R.id.text_view_total_price));

        EditText quantity = product.findViewById(R.id.edit_text_bestellen);
        // setText runs the field's text watchers synchronously, so the labels are already updated
        // when the next assertion runs. 50 falls in a cheaper tier (1.25) than 12 (1.50), and 12 ×
        // 1.50 = 18.00.
        quantity.setText("50");
        assertEquals("1.25 EUR", text(product, R.id.text_view_price_per_unit));
        quantity.setText("12");
        assertEquals("1.50 EUR", text(product, R.id.text_view_price_per_unit));
        assertEquals("18.00 EUR", text(product, R.id.text_view_total_price));
        // Saving finishes the screen with RESULT_OK. The stored line keeps the tier price 1.50 for
        // 12 pieces, not the 2.00 shown for the order unit.
        shadowOf(product).clickMenuItem(R.id.action_add_product);

        assertTrue(product.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(product).getResultCode());
        OrderItem line = activeOrderItems().get(0);
        assertEquals(12, line.getAantal());
        assertEquals(1.50, line.getPrijs(), 0.001);

        // Reopening the product shows the saved quantity 12, and the menu item carries the update
        // title instead of the add title.
        ProductActivity again = openFromProductsTab(main, 0);
        assertEquals("12", text(again, R.id.edit_text_bestellen));
        // A RoboMenu lets the test build the options menu directly and read the item's title.
        RoboMenu menu = new RoboMenu(again);
        again.onCreateOptionsMenu(menu);
        assertEquals(again.getString(R.string.menu_item_update_product), menu.findItem(R.id.action_add_product).getTitle().toString());
        // One increase takes 12 to 13. Saving again updates the existing line rather than adding a
        // second one, so the order still holds one line.
        again.increaseProductCountAction(null);
        shadowOf(again).clickMenuItem(R.id.action_add_product);
        assertEquals(1, activeOrderItems().size());
        assertEquals(13, activeOrderItems().get(0).getAantal());
    }

    @Test
    public void zeroIsNotSavedAndMissingPricesWarnFirst() {
        MainActivity main = openMainAs("jan", "tulp");
        ProductActivity product = openFromProductsTab(main, 2);
        // Eight decreases are enough to bring this product's quantity field to 0.
        for (int i = 0; i < 8; i++) {
            product.decreaseProductCountAction(null);
        }
        assertEquals("0", text(product, R.id.edit_text_bestellen));
        // A zero quantity is refused: the screen stays open and nothing reaches the order.
        shadowOf(product).clickMenuItem(R.id.action_add_product);
        assertFalse(product.isFinishing());
        assertTrue(activeOrderItems().isEmpty());

        // At 1 piece this product has no price, so saving first shows a dialog. Only its positive
        // button adds the line, priced at 0.0.
        product.increaseProductCountAction(null);
        shadowOf(product).clickMenuItem(R.id.action_add_product);
        assertTrue(activeOrderItems().isEmpty());
        assertTrue(latestDialogMessage().startsWith("There is no price information"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, activeOrderItems().get(0).getAantal());
        assertEquals(0.0, activeOrderItems().get(0).getPrijs(), 0.001);
    }

    @Test
    public void imageAndDescriptionOpenTheirScreens() {
        MainActivity main = openMainAs("jan", "tulp");
        ProductActivity product = openFromProductsTab(main, 0);
        ((ImageView) product.findViewById(R.id.image_product)).performClick();
        ProductImageActivity image = startNext(product, ProductImageActivity.class);
        ViewGroup content = image.findViewById(android.R.id.content);
        assertNotNull(((TouchImageView) content.getChildAt(0)).getDrawable());

        product.productDetailsAction(null);
        ProductDetailsActivity details = startNext(product, ProductDetailsActivity.class);
        assertEquals("Bird house Robin", text(details, R.id.text_view_product_detail_title));
        // The description is rendered as HTML in a WebView. The check reads the data last passed
        // to loadDataWithBaseURL.
        WebView description = details.findViewById(R.id.web_view_product_detail);
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("<b>hinged roof</b>"));
    }
}
