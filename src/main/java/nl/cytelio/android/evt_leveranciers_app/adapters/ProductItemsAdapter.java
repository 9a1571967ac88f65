package nl.cytelio.android.evt_leveranciers_app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.cytelio.android.evt_leveranciers_app.ApplicationState;
import nl.cytelio.android.evt_leveranciers_app.R;
import nl.cytelio.android.evt_leveranciers_app.activities.SchappenplanProductsActivity;
import nl.cytelio.android.evt_leveranciers_app.entities.OrderItem;
import nl.cytelio.android.evt_leveranciers_app.entities.Product;
import nl.cytelio.android.evt_leveranciers_app.entities.SchappenplanItem;

/**
 * Adapter that manages the order and schappenplan items list items.
 */
public class ProductItemsAdapter extends BaseAdapter
{
    /**
     * Modes for determining list view behaviour.
     */
    private static final int MODE_ORDER_ITEMS = 1;
    /**
     * mode picks which list getCount, getItem and getView read; it is fixed by the constructor
     * used.
     */
    private static final int MODE_SCHAPPENPLAN_ITEMS = 2;
    /**
     * The {@link SparseBooleanArray} for the selected positions; used for item removal.
     */
    private SparseBooleanArray selectedPositions;
    /**
     * Used for inflating the list item layouts.
     */
    private LayoutInflater inflater;
    /**
     * The corresponding calling {@link Activity}; used for resources and the application.
     */
    private Activity activity;
    /**
     * The mode of this adapter, set up during instantiation.
     */
    private int mode;
    /**
     * Products for the order list.
     */
    private List<OrderItem> orderItems = new ArrayList<>();
    /**
     * Schappenplan items for the schappenplan list.
     */
    private List<SchappenplanItem> schappenplanItems = new ArrayList<>();
    /**
     * The context of the current application state.
     */
    private Context context;
    /**
     * Visual elements for product details.
     */
    private TextView productNumberText, productNameText, orderQuantityText;

    /**
     * Provides an adapter for the order product list.
     * @param orderItems The list of order items.
     * @param callingActivity The calling {@link Activity}; used for retrieving resources like colors and strings.
     */
    public ProductItemsAdapter(List<OrderItem> orderItems, Activity callingActivity)
    {
        this.orderItems = orderItems;
        this.context = callingActivity;
        this.activity = callingActivity;
        inflater = (LayoutInflater) callingActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mode = MODE_ORDER_ITEMS;
        // Only the order constructor sets up selection here; in schappenplan mode
        // selectedPositions stays null until toggleSelection or removeSelection creates it.
        initSelectedIds();
    }

    /**
     * Provides an adapter for the schappenplan product list.
     * @param schappenplanItems The schappenplan items list.
     * @param callingActivity The calling {@link SchappenplanProductsActivity} for retrieving resources like colors and strings.
     */
    public ProductItemsAdapter(List<SchappenplanItem> schappenplanItems, SchappenplanProductsActivity callingActivity)
    {
        // orderItems keeps its empty default in this mode, so initSelectedIds adds no keys here.
        this.schappenplanItems = schappenplanItems;
        this.context = callingActivity;
        this.activity = callingActivity;
        inflater = (LayoutInflater) callingActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mode = MODE_SCHAPPENPLAN_ITEMS;
    }

    /**
     * @return The size of the list of products.
     */
    @Override
    public int getCount()
    {
        if(mode == MODE_ORDER_ITEMS) return orderItems.size();
        else if(mode == MODE_SCHAPPENPLAN_ITEMS) return schappenplanItems.size();
        // Any other mode shows an empty list.
        return 0;
    }

    /**
     * @return The product item at passed position.
     * @param position The position of the item in the adapter.
     */
    @Override
    public Object getItem(int position)
    {
        // Any mode other than schappenplan reads from the order items.
        if(mode == MODE_SCHAPPENPLAN_ITEMS) return schappenplanItems.get(position);
        else return orderItems.get(position);
    }

    /**
     * @return The position of the item.
     * @param position The position of the product entry in the adapter.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Returns the row {@link View} for the list view, filled according to the adapter's mode.
     *
     * @param position The position of the item.
     * @param convertView The view that can be reused if possible.
     * @param parent The parent ViewGroup.
     * @return The row {@link View}.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;
        if(rowView == null)
        {
            // Passing the parent with false applies the parent's layout params without attaching
            // the row; the ListView adds it itself.
            rowView = inflater.inflate(R.layout.list_item_order_product, parent, false);
        }

        // The text view fields are reassigned on every call so the fill methods below write into
        // the row being bound, not into an earlier one.
        productNameText = rowView.findViewById(R.id.text_view_order_product_name);
        productNumberText = rowView.findViewById(R.id.text_view_order_product_number);
        orderQuantityText = rowView.findViewById(R.id.text_view_order_product_quantity);

        // Only order rows get a selection background; schappenplan rows never have their
        // background set here.
        if(mode == MODE_ORDER_ITEMS) rowView = fillOrderItemRow(position, rowView);
        else if(mode == MODE_SCHAPPENPLAN_ITEMS) fillSchappenplanItemRow(position);

        return rowView;
    }

    /**
     * Fills the order list item row with its details.
     * @param position The position of the order item.
     * @param rowView The {@link View} to be reused.
     * @return Updated list item row View.
     */
    @SuppressLint("SetTextI18n")
    private View fillOrderItemRow(int position, View rowView)
    {
        productNameText.setText(orderItems.get(position).getProductNaam());
        productNumberText.setText(orderItems.get(position).getArtikelnummer());
        // Quantity is shown with an "x " prefix, so a quantity of 3 reads "x 3".
        orderQuantityText.setText("x " + String.valueOf(orderItems.get(position).getAantal()));


        // The background is set in both branches so a recycled row loses an earlier highlight.
        if(selectedPositions != null && selectedPositions.get(position))
            rowView.setBackgroundColor(activity.getResources().getColor(R.color.accentColor));
        else rowView.setBackgroundColor(Color.TRANSPARENT);

        return rowView;
    }

    /**
     * Fills the schappenplan list item row with its details.
     * @param position The position of the schappenplan item.
     */
    @SuppressLint("SetTextI18n")
    private void fillSchappenplanItemRow(int position)
    {
        productNameText.setText(schappenplanItems.get(position).getProductNaam());
        productNumberText.setText(schappenplanItems.get(position).getArtikelnummer());
        orderQuantityText.setText("x " + String.valueOf(schappenplanItems.get(position).getAantal()));
    }


    /**
     * Toggles the item at given position; used for initiating long click action selection.
     * @param position The position of the item to toggle.
     */
    public void toggleSelection(int position)
    {
        if(selectedPositions == null)
            initSelectedIds();

        if (selectedPositions.get(position)) selectedPositions.put(position, false);
        else selectedPositions.put(position, true);

        notifyDataSetChanged();
    }

    /**
     * Deletes the selected order items and reloads the items of the selected order.
     * This can only happen when a selection has been made in the list.
     */
    public void removeSelected()
    {
        ArrayList<Long> deleteIds = new ArrayList<>();
        // Ids are collected for selected positions only; the list is then reloaded rather than
        // edited in place.
        for (int i = (selectedPositions.size() - 1); i >= 0; i--)
            if (selectedPositions.get(i))
                deleteIds.add(orderItems.get(i).getId());

        OrderItem.deleteOrderItemsById(deleteIds);
        orderItems = new ArrayList<>();
        ApplicationState application = (ApplicationState)activity.getApplication();
        // Items are read back from the selected order after deletion, so the list shows what
        // storage now holds.
        List<OrderItem> updatedOrderItems = application.getSelectedOrder().getOrderItems();
        // Fill in the product titles of the reloaded order items by their artikelnummer.
        List<OrderItem> orderItemsWithProductTitle = new ArrayList<>();
        for(OrderItem orderItem : updatedOrderItems)
        {
            // Reloaded items carry no title, and the rows show getProductNaam, so each title is
            // looked up by artikelnummer.
            orderItem.setProductNaam(Product.getProductTitleByArtikelnummer(orderItem.getArtikelnummer()));
            orderItemsWithProductTitle.add(orderItem);
        }
        orderItems = orderItemsWithProductTitle;

        notifyDataSetChanged();
    }

    /**
     * Removes all previous selections by resetting the selected positions.
     */
    public void removeSelection()
    {
        initSelectedIds();
        notifyDataSetChanged();
    }

    /**
     * Initializes selected positions by creating a new {@link SparseBooleanArray} of the selected positions.
     */
    private void initSelectedIds()
    {
        // Keys 0 to orderItems.size() - 1 are set to false; an empty orderItems adds no keys.
        selectedPositions = new SparseBooleanArray();
        for (int i = 0; i < orderItems.size(); i++) selectedPositions.put(i, false);
    }
}
