package nl.cytelio.android.evt_leveranciers_app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import nl.cytelio.android.evt_leveranciers_app.PageFragment;
import nl.cytelio.android.evt_leveranciers_app.R;

/**
 * Custom FragmentPagerAdapter for scrolling page fragments beneath the main view.
 */
public class TabFragmentPagerAdapter extends FragmentPagerAdapter
{
	/**
	 * The amount of fragments in the tab layout. 
	 */
    final int PAGE_COUNT = 4;
    /**
     * Titles fot the fragments.
     */
    private String tabTitles[] = new String[] { "Home", "Products", "Orders", "Plan" };
    /**
     * Image resource ID's for the fragments.
     */
    private int imageResId[] = new int[] {
            R.drawable.tab_icon_home,
            R.drawable.tab_icon_products,
            R.drawable.tab_icon_orders,
            R.drawable.tab_icon_plan
    };
    /**
     * The context of the current application state.
     */
    private Context context;

    /**
     * Provides the data for this page fragment.
     * @param fm The fragment manager.
     * @param context The application state context.
     */
    public TabFragmentPagerAdapter(FragmentManager fm, Context context)
    {
        super(fm);
        this.context = context;
    }

    /**
     * @return The amount of fragments in this page.
     */
    @Override
    public int getCount()
    {
        // tabTitles and imageResId hold one entry per page, so position runs from 0 to PAGE_COUNT
        // - 1, here 0 to 3.
        return PAGE_COUNT;
    }

    /**
     * Instantiates and returns a page by given position in the fragment.
     * @param position The position of the fragment.
     * @return The generated fragment.
     */
    @Override
    public Fragment getItem(int position)
    {
        // Pages are numbered from 1: position 0 creates page 1, position 3 page 4. A new fragment
        // is created on each call.
        return PageFragment.newInstance(position + 1);
    }

    /**
     * @return The page title.
     */
    @Override
    public CharSequence getPageTitle(int position)
    {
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
        View view = LayoutInflater.from(context).inflate(R.layout.icon_tab, null);
        TextView tabText = view.findViewById(R.id.text_view_tab);
        tabText.setText(tabTitles[position]);
        ImageView tabImage = view.findViewById(R.id.image_view_tab);
        tabImage.setImageResource(imageResId[position]);

        // MULTIPLY keeps the icon's shape and tints it toward the accent color.
        PorterDuffColorFilter darkColorFilter
            = new PorterDuffColorFilter(context.getResources().getColor(R.color.accentColor) ,
                    PorterDuff.Mode.MULTIPLY);
        // The first tab keeps its layout colors; every later tab gets accent text and a tinted
        // icon.
        if(position != 0)
        {
            tabText.setTextColor(context.getResources().getColor(R.color.accentColor));
            tabImage.getDrawable().setColorFilter(darkColorFilter);
        }

        return view;
    }
}
