/*
 * Tests ordering through MainActivity, ProductActivity and OrderActivity: adding products, editing
 * and sending the current order, and deleting order lines and orders through a list's action mode.
 * After each change the main screen is started again, so each helper returns the new MainActivity
 * and later steps must use that one. In the orders list, row 0 is a header that cannot be checked
 * and row 1 is the current order.
 */
package nl.cytelio.android.evt_leveranciers_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.ActionMode;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import nl.cytelio.android.evt_leveranciers_app.activities.MainActivity;
import nl.cytelio.android.evt_leveranciers_app.activities.OrderActivity;
import nl.cytelio.android.evt_leveranciers_app.activities.ProductActivity;
import nl.cytelio.android.evt_leveranciers_app.entities.OrderItem;
import nl.cytelio.android.evt_leveranciers_app.entities.Orders;

public class OrderTest extends AppTestSupport {

    /** Adds the product in the row with the quantity; the main screen restarts as it does after a change. */
    private static MainActivity addToOrder(MainActivity main, int row, String quantity) {
        // The product screen is opened from the products tab with the helper ProductTest provides.
        ProductActivity product = ProductTest.openFromProductsTab(main, row);
        ((EditText) product.findViewById(R.id.edit_text_bestellen)).setText(quantity);
        shadowOf(product).clickMenuItem(R.id.action_add_product);
        // The product's OK result is handed to the main screen by hand, as if the product screen
        // had finished, which makes the main screen start itself again.
        shadowOf(main).receiveResult(product.getIntent(), Activity.RESULT_OK, null);
        return startNext(main, MainActivity.class);
    }

    private static OrderActivity openOrder(MainActivity main, int row) {
        ListView orders = main.findViewById(R.id.list_view_orders);
        // Row number is passed as both position and id, so the click reaches the list's item
        // listener as a tap on that row would.
        orders.performItemClick(orders.getAdapter().getView(row, null, orders), row, row);
        return startNext(main, OrderActivity.class);
    }

    /** Long-presses the row, then taps delete in the action mode that starts. */
    private static void deleteRow(ListView list, int row) throws Exception {
        // Checking a row in the list's modal choice mode starts its action mode, as a long press
        // does.
        list.setItemChecked(row, true);
        // The list's private multi-choice callback and its running action mode are read by
        // reflection, so delete can be tapped without an action bar on screen; these field names
        // belong to AbsListView's internals.
        Field callback = AbsListView.class.getDeclaredField("mMultiChoiceModeCallback");
        Field mode = AbsListView.class.getDeclaredField("mChoiceActionMode");
        callback.setAccessible(true);
        mode.setAccessible(true);
        ((AbsListView.MultiChoiceModeListener) callback.get(list))
                .onActionItemClicked((ActionMode) mode.get(list), new RoboMenuItem(R.id.action_delete));
        idle();
    }

    @Test
    public void orderIsSentFromItsScreenAndCannotBeSentAgain() {
        // Quantities 12 and 2 on two products give the 14 items counted on the order screen.
        MainActivity main = addToOrder(addToOrder(openMainAs("jan", "tulp"), 0, "12"), 1, "2");
        OrderActivity order = openOrder(main, 1);
        assertEquals("14", ProductTest.text(order, R.id.text_view_total_items));
        assertEquals("67.9 EUR", ProductTest.text(order, R.id.text_view_order_total_price));
        ((EditText) order.findViewById(R.id.edit_text_description)).setText("Spring delivery");
        // Leaving with Back keeps the description, as reopening the order shows.
        order.onBackPressed();

        order = openOrder(main, 1);
        assertEquals("Spring delivery", ProductTest.text(order, R.id.edit_text_description));
        ((EditText) order.findViewById(R.id.edit_text_description)).setText("Spring delivery, rear door");
        // Sending asks for confirmation first; the positive button of that dialog is what sends
        // the order.
        shadowOf(order).clickMenuItem(R.id.action_send_order);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        JsonObject sent = server.getReceivedOrders().get(0);
        assertEquals("Spring delivery, rear door", sent.get("omschrijving").getAsString());
        assertEquals(2, sent.getAsJsonArray("orderRows").size());
        assertEquals("The order has been sent successfully", latestDialogMessage());
        // After sending there is no current order any more, and the sent order is listed as
        // inactive and marked as synced.
        assertNull(Orders.getActiveOrder());
        assertTrue(Orders.getInactiveOrders().get(0).getIsSynced());

        // A second send is refused on the screen itself, so the server still holds only one order.
        shadowOf(order).clickMenuItem(R.id.action_send_order);
        assertEquals("You cannot re-send an order.", latestDialogMessage());
        assertEquals(1, server.getReceivedOrders().size());
    }

    @Test
    public void deletingCurrentOrderLeavesSentOrdersListed() throws Exception {
        MainActivity main = openMainAs("jan", "tulp");
        // Sends two orders, each holding one product, from rows 0 and 1.
        for (int sent = 0; sent < 2; sent++) {
            main = addToOrder(main, sent, "2");
            shadowOf(openOrder(main, 1)).clickMenuItem(R.id.action_send_order);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        // With a third order in progress the list shows five rows; deleting the current order in
        // row 1 leaves three, a header above the two sent orders.
        ListView orders = addToOrder(main, 2, "2").findViewById(R.id.list_view_orders);
        assertEquals(5, orders.getChildCount());
        deleteRow(orders, 1);
        assertEquals(3, orders.getChildCount());
        assertEquals("Previous Orders", ((TextView) orders.getChildAt(0).findViewById(R.id.text_view_order_header)).getText().toString());
        for (int row = 1; row < 3; row++)
            assertNotNull(orders.getChildAt(row).findViewById(R.id.text_view_order_date));
    }

    @Test
    public void selectedLinesAndOrdersAreDeletedButNotHeaders() throws Exception {
        MainActivity main = addToOrder(addToOrder(openMainAs("jan", "tulp"), 0, "12"), 1, "2");
        OrderActivity order = openOrder(main, 1);
        // Deleting the first line removes the 12 items, leaving the other line's 2.
        deleteRow((ListView) order.findViewById(R.id.list_view_order_products), 0);
        assertEquals(1, Orders.getActiveOrder().getOrderItems().size());
        assertEquals("2", ProductTest.text(order, R.id.text_view_total_items));

        ListView orders = main.findViewById(R.id.list_view_orders);
        assertEquals(3, orders.getAdapter().getCount());
        orders.setItemChecked(0, true);
        // Checking the header row is ignored, so headers can never be selected for deletion.
        assertEquals(0, orders.getCheckedItemCount());
        deleteRow(orders, 1);
        assertNull(Orders.getActiveOrder());
        // Deleting the order also deletes its lines, and one row is left in the list.
        assertTrue(new Select().from(OrderItem.class).execute().isEmpty());
        assertEquals(1, orders.getAdapter().getCount());
    }
}
