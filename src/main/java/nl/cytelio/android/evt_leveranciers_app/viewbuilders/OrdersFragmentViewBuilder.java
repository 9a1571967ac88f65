package nl.cytelio.android.evt_leveranciers_app.viewbuilders;

import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import nl.cytelio.android.evt_leveranciers_app.ApplicationState;
import nl.cytelio.android.evt_leveranciers_app.R;
import nl.cytelio.android.evt_leveranciers_app.activities.EvtActivity;
import nl.cytelio.android.evt_leveranciers_app.activities.MainActivity;
import nl.cytelio.android.evt_leveranciers_app.activities.OrderActivity;
import nl.cytelio.android.evt_leveranciers_app.adapters.OrdersAdapter;
import nl.cytelio.android.evt_leveranciers_app.entities.Orders;

/**
 * Algemeen handelingen voor orders scherm
 */
public class OrdersFragmentViewBuilder extends ViewBuilder {
    private ListView ordersListView;
    private OrdersAdapter ordersAdapter;

    public OrdersFragmentViewBuilder(View baseView, EvtActivity callingActivity) {
        super(baseView, callingActivity);
    }

    /**
     * Laad history en actieve order items en toon deze lijst
     */
    @Override
    public View buildView() {
        // Both lists are queried again on every build, so a rebuild shows the current orders.
        final List<Orders> inactiveOrders = Orders.getInactiveOrders();
        final Orders activeOrder = Orders.getActiveOrder();
        ordersListView = baseView.findViewById(R.id.list_view_orders);

        // Koppel de adapter
        ordersAdapter = new OrdersAdapter(activity);
        ordersAdapter.fillAdapter(inactiveOrders, activeOrder);
        ordersListView.setAdapter(ordersAdapter);
        setupOrderEditMode();
        setupOrderClickListener();

        return baseView;
    }

    /**
     * Activeer mogelijkheid om de order in bewerk modus te gaan
     */
    private void setupOrderEditMode() {
        // CHOICE_MODE_MULTIPLE_MODAL makes a long press start an action mode, and the listener
        // below drives the selection while it lasts.
        ordersListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        ordersListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // Header rows cannot be selected. Finishing the mode also ends any
                // selection already made, because onDestroyActionMode clears it.
                if (ordersAdapter.getItemViewType(position) == OrdersAdapter.TYPE_SEPARATOR) {
                    mode.finish(); // Stop de bewerk modus voor rijen van dit type
                } else {
                    // Rijen met selectie aantal
                    final int checkedCount = ordersListView.getCheckedItemCount();
                    // The list view has already updated the checked state, so the count includes
                    // this row.
                    final String checkedCountText = String.format(activity.getResources().getString(R.string.action_context_selected_count), checkedCount);
                    // Wijzig deze over de actionbar
                    mode.setTitle(checkedCountText);
                    // Toggle de markering op de rij
                    ordersAdapter.toggleSelection(position);
                }
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                boolean result = false;
                switch (item.getItemId()) {
                    case R.id.action_delete:
                        // The selected rows must be removed before finish(). finish() leads to
                        // onDestroyActionMode, which clears the selection, so nothing would be
                        // removed afterwards.
                        ordersAdapter.removeSelected();
                        mode.finish();
                        result = true;
                        break;
                    default:
                        break;
                }
                return result;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                final MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.menu_order_edit, menu);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Verwijder alle markeringen als we klaar zijn
                ordersAdapter.removeSelection();
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false means the menu is left unchanged after creation.
                return false;
            }
        });
    }

    private void setupOrderClickListener() {
        ordersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Alleen rijen van type 1 openen een order
                if (ordersAdapter.getItemViewType(position) == OrdersAdapter.TYPE_ITEM) {
                    // Only rows of type 1 are opened. The order is passed to OrderActivity through
                    // the application-wide state, not through the intent.
                    final Orders orderAtRow = ordersAdapter.getOrderItem(position);
                    final ApplicationState globalState = ((ApplicationState)activity.getApplication());
                    globalState.setSelectedOrder(orderAtRow);

                    // Open activity voor het overzicht van de order
                    final Intent startOrderActivityIntent = new Intent(activity, OrderActivity.class);
                    activity.startActivityForResult(startOrderActivityIntent, MainActivity.REQUEST_REFRESH_ACTIVITY); // Als we terug komen van dit scherm moet de order view refreshen
                }
            }
        });
    }
}
