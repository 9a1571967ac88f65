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
import nl.cytelio.android.evt_leveranciers_app.activities.SchappenplanImageActivity;
import nl.cytelio.android.evt_leveranciers_app.entities.Schappenplan;

/**
 * Adapter for list with shelfplans.
 */
public class ShelfplansAdapter extends BaseAdapter
{
	/**
	 * List of shelfplans.
	 */
    private List<Schappenplan> schappenplannen = new ArrayList<>();
    /**
     * Used for inflating the list item layouts.
     */
    private LayoutInflater inflater;
    /**
     * The corresponding calling {@link Activity}; used for starting the schappenplan activity.
     */
    private Activity activity;
    /**
     * The context of the current application state.
     */
    private Context context;

    /**
     * Instantiate the adapter with a list of schappenplannen and the calling activity.
     * @param schappenplannen The list of shelf planning names and ID's.
     * @param callingActivity The activity in which this adapter should be used.
     */
    public ShelfplansAdapter(List<Schappenplan> schappenplannen, Activity callingActivity)
    {
        this.schappenplannen = schappenplannen;
        this.context = callingActivity;
        this.activity = callingActivity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * @return The amount of shelfplans in the adapter.
     */
    @Override
    public int getCount()
    {
        return schappenplannen.size();
    }

    /**
     * @return Null.
     * @param position The position the item will be found at.
     */
    @Override
    public Object getItem(int position)
    {
        // Returns null for every position; rows read from the schappenplannen list directly.
        return null;
    }

    /**
     * @return The position of the item.
     * @param position The position of the schappenplan in its list.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * @return The row {@link View}.
     * @param position The position of the item.
     * @param convertView The view that can be reused if possible.
     * @param parent The parent ViewGroup.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // list_item_simple must have a TextView as its root, since both the recycled and the
        // inflated view are cast to TextView.
        TextView rowView = (TextView) convertView;
        if(rowView == null)
        {
            rowView = (TextView) inflater.inflate(R.layout.list_item_simple, parent, false);
        }

        rowView.setText(schappenplannen.get(position).getTitel());

        // A new listener is set on every bind so a recycled row opens the shelfplan it now shows.
        rowView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent startSchappenplanActivityIntent = new Intent(context, SchappenplanImageActivity.class);
                // The id is passed under the key "schappenplan_id", and the result returns with
                // MainActivity.REQUEST_REFRESH_ACTIVITY.
                startSchappenplanActivityIntent.putExtra("schappenplan_id", schappenplannen.get(position).getId());
                activity.startActivityForResult(startSchappenplanActivityIntent, MainActivity.REQUEST_REFRESH_ACTIVITY);
            }
        });

        return rowView;
    }
}
