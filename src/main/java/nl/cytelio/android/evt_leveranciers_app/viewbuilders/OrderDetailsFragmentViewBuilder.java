/*
 * Shows the selected order's delivery date, description, creation date, sent state, and item and
 * price totals on the details tab. The order is read from ApplicationState when the builder is
 * made. The description EditText is handed to OrderActivity so the activity can read edits itself,
 * and that field is disabled once the order is synced.
 */
package nl.cytelio.android.evt_leveranciers_app.viewbuilders;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import nl.cytelio.android.evt_leveranciers_app.ApplicationState;
import nl.cytelio.android.evt_leveranciers_app.R;
import nl.cytelio.android.evt_leveranciers_app.activities.EvtActivity;
import nl.cytelio.android.evt_leveranciers_app.activities.OrderActivity;
import nl.cytelio.android.evt_leveranciers_app.entities.OrderItem;
import nl.cytelio.android.evt_leveranciers_app.entities.Orders;
import nl.cytelio.android.evt_leveranciers_app.helpers.PhpHelper;

public class OrderDetailsFragmentViewBuilder extends ViewBuilder {
    /**
     * Kept as fields so updateTotalPriceAndItems can refresh them after buildView; before
     * buildView runs they are null.
     */
    private TextView totalItemsValueText;
    private TextView totalPriceValueText;
    private Orders selectedOrder;

    public OrderDetailsFragmentViewBuilder(final View baseView, final EvtActivity callingActivity) {
        super(baseView, callingActivity);
        // Captures the order selected at construction time; a later change of selection in
        // ApplicationState is not seen by this builder.
        this.selectedOrder = ((ApplicationState)this.activity.getApplication()).getSelectedOrder();
    }

    @Override
    public View buildView() {
        // Find the regular views
        TextView deliveryDateValueText = (TextView) this.baseView.findViewById(R.id.text_view_delivery_date);
        EditText descriptionValueText = (EditText) this.baseView.findViewById(R.id.edit_text_description);
        TextView createdAtValueText = (TextView) this.baseView.findViewById(R.id.text_view_created_at);
        TextView hasBeenSentValueText = (TextView) this.baseView.findViewById(R.id.text_view_has_been_sent);
        totalItemsValueText = (TextView) this.baseView.findViewById(R.id.text_view_total_items);
        totalPriceValueText = (TextView) this.baseView.findViewById(R.id.text_view_order_total_price);

        // Fill the regular views with the necessary data
        deliveryDateValueText.setText(PhpHelper.convertJavaDateToSimpleDate(selectedOrder.getLeverdatum()));
        descriptionValueText.setText(selectedOrder.getOmschrijving());
        // Null dates come back from PhpHelper as empty text.
        createdAtValueText.setText(PhpHelper.convertJavaDateToSimpleDate(selectedOrder.getCreatedAt()));

        // Fill view with data
        if(selectedOrder.getIsSynced()) {
            hasBeenSentValueText.setText(this.activity.getResources().getString(R.string.yes));
        }
        else {
            hasBeenSentValueText.setText(this.activity.getResources().getString(R.string.no));
        }

        updateTotalPriceAndItems();

        // Send the EditText's reference to the activity, so we can always read on close in the activity to prevent data loss from tab swiping
        ((OrderActivity)this.activity).setOrderDescriptionEditText(descriptionValueText);

        // if the order has been sent already, disable the description edittext
        if(selectedOrder.getIsSynced()){
            descriptionValueText.setEnabled(false);
        }

        return this.baseView;
    }

    /**
     * Sums the quantity, and the price times the quantity, over every order item; for example 2 at
     * 1.5 and 1 at 3.0 give 3 items and 6.0 followed by the user's currency. An order with no
     * items shows 0 and 0.0.
     */
    @SuppressLint("SetTextI18n")
    public void updateTotalPriceAndItems() {
        int newTotalItems = 0;
        float newTotalPrice = 0;
        // Calculate the total price and items
        for(OrderItem currentOrderItem : selectedOrder.getOrderItems()) {
            newTotalItems += currentOrderItem.getAantal();
            // The running total is kept as a float, so each addition is narrowed back to float.
            newTotalPrice = (float) (newTotalPrice + currentOrderItem.getPrijs() * currentOrderItem.getAantal());
        }
        // Update the views and send them the data
        totalItemsValueText.setText(String.valueOf(newTotalItems));
        totalPriceValueText.setText(String.valueOf(newTotalPrice) + " " + activity.getActiveUser().getValuta());
    }
}
