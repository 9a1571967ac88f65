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
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import nl.cytelio.android.evt_leveranciers_app.ApplicationState;
import nl.cytelio.android.evt_leveranciers_app.R;
import nl.cytelio.android.evt_leveranciers_app.entities.Orders;
import nl.cytelio.android.evt_leveranciers_app.helpers.PhpHelper;

/**
 * Custom Adapter for managing order list rows; supports header rows.
 */
public class OrdersAdapter extends BaseAdapter
{
    /**
     * View type values returned by getItemViewType; a row is a separator only when its position is
     * in sectionHeaders.
     */
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_SEPARATOR = 2;
    /**
     * The list entries; each {@link HashMap} holds an order or a section header title under key 0.
     */
    private ArrayList<HashMap<Integer,Object>> listEntries = new ArrayList<>();
    /**
     * the {@link TreeSet} of the section headers.
     */
    private TreeSet<Integer> sectionHeaders = new TreeSet<>();
    /**
     * The {@link LayoutInflater} used for inflating views.
     */
    private LayoutInflater inflater;
    /**
     * Used for getting resources and the application.
     */
    private Activity activity;
    /**
     * Used for often updated selection behaviour.
     */
    private SparseBooleanArray selectedPositions;
    /**
     * ViewHolder for list items, used for reusing already created {@link View}s.
     */
    public static class MyViewHolder
    {
        public TextView descriptionTextView;
        public TextView detailTextView;
    }

    /**
     * Creates and initializes the adapter.
     * @param activity The list activity.
     */
    public OrdersAdapter(Activity activity)
    {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Fills the adapter with the general orders and if available the active order.
     * @param inactiveOrders The inactive {@link Orders}
     * @param activeOrder The active {@link Orders}
     */
    public void fillAdapter(List<Orders> inactiveOrders, Orders activeOrder)
    {
        // Add active order;
        HashMap<Integer,Object> orderListItem = new HashMap<>();
        // With no active order the "Current Order" header is left out, so the list starts with the
        // "Previous Orders" header.
        if(activeOrder != null)
        {
            orderListItem.put(0, "Current Order");
            addSectionHeaderItem(orderListItem);

            // A fresh map is needed for each entry because the list keeps the maps it is given;
            // reusing one would change the header too.
            orderListItem = new HashMap<>();
            orderListItem.put(0, activeOrder);
            addItem(orderListItem);
        }

        // Add previous orders;
        orderListItem = new HashMap<>();
        // This header is always added, even when inactiveOrders is empty, so the list always has
        // at least one row.
        orderListItem.put(0, "Previous Orders");
        addSectionHeaderItem(orderListItem);

        // Each addItem call triggers notifyDataSetChanged, so n inactive orders cause n
        // notifications.
        for(Orders order : inactiveOrders)
        {
            orderListItem = new HashMap<>();
            orderListItem.put(0, order);
            addItem(orderListItem);
        }
    }

    /**
     * Adds an item to the adapter. (Both {@link Orders} and section headers are items in the adapter.)
     * @param item The item to add.
     */
    public void addItem(HashMap<Integer,Object> item)
    {
        listEntries.add(item);
        notifyDataSetChanged();
    }

    /**
     * Adds a section header to the adapter.
     * @param item The item (header) to add.
     */
    public void addSectionHeaderItem(HashMap<Integer,Object> item)
    {
        listEntries.add(item);
        // The header's index is its position in listEntries when it is added. This only stays
        // right while entries are appended, which is why removeSelected rebuilds both collections
        // together.
        sectionHeaders.add(listEntries.size() - 1); // Mark position as section header;
        notifyDataSetChanged();
    }

    /**
     * @return The item view type for passed position.
     * @param position The position of the item.
     */
    @Override
    public int getItemViewType(int position)
    {
        return sectionHeaders.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    /**
     * @return The amount of view types; the types must stay below it, so type 0 goes unused.
     */
    @Override
    public int getViewTypeCount()
    {
        return TYPE_SEPARATOR + 1;
    }

    /**
     * @return The amount of items in the adapter.
     */
    @Override
    public int getCount()
    {
        return listEntries.size();
    }

    /**
     * @return The {@link String} for the item entry.
     * @param position The position of the item.
     */
    @Override
    public String getItem(int position)
    {
        // Callers must pass a header position; order rows hold an Orders object under key 0.
        return (String) listEntries.get(position).get(0);
    }

    /**
     * @return The {@link Orders} for the item entry.
     * @param position The position of the item.
     */
    public Orders getOrderItem(int position)
    {
        // Callers must pass an order position; header rows hold a String under key 0.
        return (Orders) listEntries.get(position).get(0);
    }

    /**
     * @return The item id; in this case interpreted as the position of the item.
     * @param position The position of the item.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * @return The correct {@link View} based on its data.
     * @param position The position of the item.
     * @param convertView The view that can be reused if possible.
     * @param parent The parent ViewGroup.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        MyViewHolder holder;
        int rowType = getItemViewType(position);

        // New rows inflate the layout for their type and attach a holder with its text views;
        // recycled rows take the holder from their tag.
        if (convertView == null)
        {
            holder = new MyViewHolder();
            switch (rowType)
            {
                case TYPE_ITEM:
                    convertView = inflater.inflate(R.layout.list_item_order, null);
                    holder.descriptionTextView = convertView.findViewById(R.id.text_view_order_description);
                    holder.detailTextView = convertView.findViewById(R.id.text_view_order_date);
                    break;
                case TYPE_SEPARATOR:
                    convertView = inflater.inflate(R.layout.list_item_order_header, null);
                    holder.descriptionTextView = convertView.findViewById(R.id.text_view_order_header);
                    break;
            }
            // If rowType matched neither case, nothing was inflated and the row returns null.
            if (convertView == null) return null;
            convertView.setTag(holder);
        } else
        {
            holder = (MyViewHolder) convertView.getTag();
        }

        switch (rowType)
        {
            case TYPE_ITEM:
                Orders orderAtRow = (Orders) listEntries.get(position).get(0);
                // An order that has not been synced is labelled as the active order; synced orders
                // get the plain order label.
                if(!orderAtRow.getIsSynced())
                    holder.descriptionTextView.setText(activity.getResources().getString(R.string.string_active_order));
                else
                    holder.descriptionTextView.setText(activity.getResources().getString(R.string.string_order));
                String date = PhpHelper.convertJavaDateToSimpleDate(orderAtRow.getCreatedAt());
                holder.detailTextView.setText(date);
                break;
            case TYPE_SEPARATOR:
                String headerText = (String) listEntries.get(position).get(0);
                holder.descriptionTextView.setText(headerText);
        }

        // The background is set in both branches so a recycled row does not keep the highlight of
        // the row it showed before.
        if(selectedPositions != null && selectedPositions.get(position))
            convertView.setBackgroundColor(activity.getResources().getColor(R.color.accentColor));
        else convertView.setBackgroundColor(Color.TRANSPARENT);

        return convertView;
    }

    /**
     * Toggles the item at given position; used for initiating long click action selection.
     * @param position The position of the item to toggle.
     */
    public void toggleSelection(int position)
    {
        if(selectedPositions == null)
            initSelectedIds();

        // Missing keys read as false, so a position that initSelectedIds did not set starts
        // unselected and becomes selected on the first toggle.
        if (selectedPositions.get(position)) selectedPositions.put(position, false);
        else selectedPositions.put(position, true);

        notifyDataSetChanged();
    }

    /**
     * Deletes the selected orders, removes the application's active order and refills the adapter.
     * This can only happen when a selection has been made in the list.
     */
    public void removeSelected()
    {
        ArrayList<Long> deleteIds = new ArrayList<>();
        // Only entries whose value is an Orders instance are collected, so selected header rows
        // are skipped.
        for (int i = (selectedPositions.size() - 1); i >= 0; i--)
            if (selectedPositions.get(i) && listEntries.get(i).get(0).getClass() == Orders.class)
                deleteIds.add(((Orders) listEntries.get(i).get(0)).getId());

        // Stored orders are deleted and the application's active order is cleared before the list
        // is rebuilt from storage.
        Orders.deleteOrdersById(deleteIds);
        ((ApplicationState)activity.getApplication()).removeActiveOrder();

        // Set up adapter from the beginning to make sure the active order, if present, is under its own header.
        listEntries = new ArrayList<>();
        // Header indexes belong to the old list, so the set must be replaced too, or old positions
        // would still be drawn as headers.
        sectionHeaders = new TreeSet<>();
        List<Orders> inactiveOrders = Orders.getInactiveOrders();
        Orders activeOrder = Orders.getActiveOrder();
        fillAdapter(inactiveOrders, activeOrder);
        notifyDataSetChanged();
    }

    /**
     * Removes all previous selections by resetting the selected positions.
     */
    public void removeSelection()
    {
        // Every current position is reset to unselected; the new array is sized to the list as it
        // is now.
        initSelectedIds();
        notifyDataSetChanged();
    }

    /**
     * Initializes selected positions by creating a new {@link SparseBooleanArray} of the selected positions.
     */
    private void initSelectedIds()
    {
        selectedPositions = new SparseBooleanArray();
        for (int i = 0; i < listEntries.size(); i++) selectedPositions.put(i, false);
    }
}
