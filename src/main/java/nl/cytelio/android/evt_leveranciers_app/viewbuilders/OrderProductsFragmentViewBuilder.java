/*
 * Lists the selected order's items on the products tab, with multi-select deletion through a
 * contextual action bar, and tapping an item opens its product. Before the adapter is built, each
 * item gets its product title looked up from its article number. Deleting goes through the adapter
 * and then asks OrderActivity to refresh the details tab, which keeps the totals in step.
 */
package nl.cytelio.android.evt_leveranciers_app.viewbuilders;

import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import nl.cytelio.android.evt_leveranciers_app.ApplicationState;
import nl.cytelio.android.evt_leveranciers_app.R;
import nl.cytelio.android.evt_leveranciers_app.activities.EvtActivity;
import nl.cytelio.android.evt_leveranciers_app.activities.MainActivity;
import nl.cytelio.android.evt_leveranciers_app.activities.OrderActivity;
import nl.cytelio.android.evt_leveranciers_app.activities.ProductActivity;
import nl.cytelio.android.evt_leveranciers_app.adapters.ProductItemsAdapter;
import nl.cytelio.android.evt_leveranciers_app.entities.OrderItem;
import nl.cytelio.android.evt_leveranciers_app.entities.Orders;
import nl.cytelio.android.evt_leveranciers_app.entities.Product;

public class OrderProductsFragmentViewBuilder extends ViewBuilder {
    private ListView orderItemsListView;
    private ProductItemsAdapter orderItemsAdapter;
    private Orders selectedOrder;

    public OrderProductsFragmentViewBuilder(final View baseView, final EvtActivity callingActivity) {
        super(baseView, callingActivity);
        this.selectedOrder = ((ApplicationState)this.activity.getApplication()).getSelectedOrder();
    }

    @Override
    public View buildView() {
        // Find the regular views
        List<OrderItem> orderItems = this.selectedOrder.getOrderItems();
        // A new list, but it holds the same OrderItem objects as the order, so the titles set
        // below land on the order's own items.
        List<OrderItem> orderItemsWithProductTitle = new ArrayList<>();
        for(OrderItem orderItem : orderItems){
            // One title lookup per item, repeated each time the view is built.
            orderItem.setProductNaam(Product.getProductTitleByArtikelnummer(orderItem.getArtikelnummer()));
            orderItemsWithProductTitle.add(orderItem);
        }
        this.orderItemsListView = (ListView) baseView.findViewById(R.id.list_view_order_products);
        this.orderItemsAdapter = new ProductItemsAdapter(orderItemsWithProductTitle, activity);
        this.orderItemsListView.setAdapter(this.orderItemsAdapter);
        // Both listeners use orderItemsListView and orderItemsAdapter, so they are set up only
        // after those fields are assigned.
        setupOrderItemsEditMode();
        setupOrderItemsClickListener();

        return this.baseView;
    }

    private void setupOrderItemsEditMode() {
        // In modal multiple choice a long press starts the action mode, and while it is active
        // each tap toggles an item instead of firing the click listener.
        this.orderItemsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        this.orderItemsListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                  long id, boolean checked) {
                // Capture total checked items
                final int checkedCount = orderItemsListView.getCheckedItemCount();
                // The count is read from the ListView after the change, so the title shows the new
                // number of checked items.
                final String actionContextCountFormatted = String.format(activity.getResources()
                        .getString(R.string.action_context_selected_count), checkedCount);
                // Set the CAB title according to total checked items
                mode.setTitle(actionContextCountFormatted);
                // Calls toggleSelection method from the adapter
                orderItemsAdapter.toggleSelection(position);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning true is what lets the action mode start with the order edit menu.
                mode.getMenuInflater().inflate(R.menu.menu_order_edit, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // False tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    // removeSelected runs before mode.finish, because finishing calls
                    // onDestroyActionMode, which clears the adapter's selection.
                    case R.id.action_delete:
                        // Remove the selected items through the adapter
                        orderItemsAdapter.removeSelected();
                        // Close CAB
                        mode.finish();
                        // Update the order details tab
                        ((OrderActivity)activity).updateOrderDetailsTab();
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs however the mode ends, after a delete or on back, so no selection carries
                // over into the next action mode.
                orderItemsAdapter.removeSelection();
            }
        });
    }

    private void setupOrderItemsClickListener() {
        this.orderItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                Intent startProductActivityIntent = new Intent(activity, ProductActivity.class);
                // The article number is the only extra that ProductActivity receives.
                startProductActivityIntent.putExtra("artikelnummer", ((OrderItem)orderItemsAdapter.getItem(position)).getArtikelnummer());
                // Started for a result with REQUEST_REFRESH_ACTIVITY; that result is handled by
                // the activity, not by this builder.
                activity.startActivityForResult(startProductActivityIntent, MainActivity.REQUEST_REFRESH_ACTIVITY);
            }
        });
    }
}
