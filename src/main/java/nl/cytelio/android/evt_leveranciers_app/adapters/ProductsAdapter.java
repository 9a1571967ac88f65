package nl.cytelio.android.evt_leveranciers_app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.cytelio.android.evt_leveranciers_app.R;
import nl.cytelio.android.evt_leveranciers_app.activities.MainActivity;
import nl.cytelio.android.evt_leveranciers_app.activities.ProductActivity;
import nl.cytelio.android.evt_leveranciers_app.entities.Product;

/**
 * Adapter for list with products.
 */
public class ProductsAdapter extends BaseAdapter
{
	/**
	 * List of products.
	 */
    private List<Product> products = new ArrayList<>();
    /**
     * Used for inflating the list item layouts.
     */
    private LayoutInflater inflater;
    /**
     * The corresponding calling {@link Activity}; used for starting the product activity.
     */
    private Activity activity;
    /**
     * The context of the current application state.
     */
    private Context context;

    /**
     * Provides an adapter for the product list.
     * @param products The list of products.
     * @param callingActivity The calling {@link Activity}.
     */
    public ProductsAdapter(List<Product> products, Activity callingActivity)
    {
        this.products = products;
        this.context = callingActivity;
        this.activity = callingActivity;
        // Kept so getView can inflate list_item_product rows.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * @return The amount of products in the adapter.
     */
    @Override
    public int getCount()
    {
        return products.size();
    }

    /**
     * @return Null.
     * @param position The position of the entry in the adapter.
     */
    @Override
    public Object getItem(int position)
    {
        // Returns null for every position; rows read from the products list directly.
        return null;
    }

    /**
     * @return The position of the item.
     * @param position The position of the entry in the adapter.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * @return The item {@link View} for the adapter at given position.
     * @param position The position of the entry in the adapter.
     * @param convertView The view that can be reused if possible.
     * @param parent The parent ViewGroup.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;
        if(rowView == null)
        {
            // Passing the parent with false applies its layout params without attaching the row;
            // the ListView adds it itself.
            rowView = inflater.inflate(R.layout.list_item_product, parent, false);
        }

        TextView productNumberText = rowView.findViewById(R.id.text_view_product_number);
        TextView productNameText = rowView.findViewById(R.id.text_view_product_name);

        productNumberText.setText(products.get(position).getArtikelnummer());
        productNameText.setText(products.get(position).getTitel());

        // A new listener is set on every bind so a recycled row opens the product it now shows,
        // not the one it showed before.
        rowView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent startProductActivityIntent = new Intent(context, ProductActivity.class);
                // The product id is passed under the key "product_id", and the result returns to
                // the activity with MainActivity.REQUEST_REFRESH_ACTIVITY.
                startProductActivityIntent.putExtra("product_id", products.get(position).getId());
                activity.startActivityForResult(startProductActivityIntent, MainActivity.REQUEST_REFRESH_ACTIVITY);
            }
        });

        return rowView;
    }
}
