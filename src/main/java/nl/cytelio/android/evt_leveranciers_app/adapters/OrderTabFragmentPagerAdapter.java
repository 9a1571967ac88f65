package nl.cytelio.android.evt_leveranciers_app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import nl.cytelio.android.evt_leveranciers_app.OrderPageFragment;
import nl.cytelio.android.evt_leveranciers_app.R;

/**
 * Custom FragmentPagerAdapter for scrolling page fragments beneath an order.
 */
public class OrderTabFragmentPagerAdapter extends FragmentPagerAdapter
{
	/**
	 * Amount of fragments in the page.
	 */
    final int PAGE_COUNT = 2;
    /**
     * Titles for the fragments.
     */
    private String tabTitles[] = new String[] { "Details", "Products" };
    /**
     * The context of the current application state.
     */
    private Context context;
    /**
     * The list of the generated {@link OrderPageFragment}s, stored so they can be retrieved later.
     */
    private ArrayList<OrderPageFragment> orderPageFragments = new ArrayList<>();

    /**
     * Provides the data for this page fragment.
     * @param fm The fragment manager.
     * @param context The application state context.
     */
    public OrderTabFragmentPagerAdapter(FragmentManager fm, Context context)
    {
        // Stores the context so getTabView can inflate tab views and read the accent color later.
        super(fm);
        this.context = context;
    }

    /**
     * @return The amount of fragments in this page.
     */
    @Override
    public int getCount()
    {
        return PAGE_COUNT;
    }

    /**
     * Instantiates and returns a page by given position in the fragment.
     */
    @Override
    public Fragment getItem(int position)
    {
        // Pages are numbered from 1, so position 0 creates page 1 and position 1 creates page 2.
        // The fragment is kept at its position so getView can return it later.
        orderPageFragments.add(position, OrderPageFragment.newInstance(position + 1));
        return orderPageFragments.get(position);
    }

    /**
     * @return The page title.
     */
    @Override
    public CharSequence getPageTitle(int position)
    {
        // position must be 0 or 1, matching PAGE_COUNT; tabTitles holds one title per page.
        return tabTitles[position];
    }

    /**
     * Generates the {@link View} for the tab.
     * @param position The position of the tab.
     * @return The {@link View} for the tab.
     */
    @SuppressLint("InflateParams")
    public View getTabView(int position)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.order_tab, null);
        TextView tabText = view.findViewById(R.id.text_view_order_tab);
        tabText.setText(tabTitles[position]);
        // Only the first tab keeps the layout's own text color; every other tab is drawn in the
        // accent color.
        if(position != 0) tabText.setTextColor(context.getResources().getColor(R.color.accentColor));
        return view;
    }

    /**
     * @param position The position of the page.
     * @return The {@link OrderPageFragment} generated for the given position.
     */
    public OrderPageFragment getView(int position)
    {
        // Valid only after getItem has run for this position; until then the list has no entry
        // there.
        return orderPageFragments.get(position);
    }
}
