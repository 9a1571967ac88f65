/*
 * Fragment for one tab of the main screen. newInstance stores a page number from 1 to 4 in the
 * arguments bundle, and onCreate reads it into pageNumber. onCreateView picks the layout and view
 * builder for that page: home, products, orders or plan. It inflates the layout without attaching
 * it, passes it and the host activity to the builder, and returns the builder's result. The
 * builders are local, so the fragment keeps no reference to them once the view exists.
 */
package nl.cytelio.android.evt_leveranciers_app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.cytelio.android.evt_leveranciers_app.activities.EvtActivity;
import nl.cytelio.android.evt_leveranciers_app.viewbuilders.HomeFragmentViewBuilder;
import nl.cytelio.android.evt_leveranciers_app.viewbuilders.OrdersFragmentViewBuilder;
import nl.cytelio.android.evt_leveranciers_app.viewbuilders.PlanFragmentViewBuilder;
import nl.cytelio.android.evt_leveranciers_app.viewbuilders.ProductsFragmentViewBuilder;

public class PageFragment extends Fragment {
    public static final String ARG_PAGE = "ARG_PAGE";

    /**
     * These values are the contract between the tab adapter and onCreateView, and a number outside
     * 1 to 4 yields no view.
     */
    public static final int HOME_FRAGMENT_PAGE = 1;
    public static final int PRODUCTS_FRAGMENT_PAGE = 2;
    public static final int ORDERS_FRAGMENT_PAGE = 3;
    public static final int PLAN_FRAGMENT_PAGE = 4;

    private int pageNumber;

    /**
     * Use this instead of the constructor, because onCreate reads the page from the arguments and
     * would fail if none were set.
     */
    public static PageFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        PageFragment fragment = new PageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Stays null when pageNumber matches none of the four constants below.
        View fragmentView = null;

        if (pageNumber == HOME_FRAGMENT_PAGE) {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            fragmentView = inflater.inflate(R.layout.fragment_tab_home, container, false);
            // Each builder receives the host cast to EvtActivity, so this fragment can only live
            // in an EvtActivity subclass.
            HomeFragmentViewBuilder homeFragmentViewBuilder = new HomeFragmentViewBuilder(fragmentView, (EvtActivity) getActivity());
            fragmentView = homeFragmentViewBuilder.buildView();
        }
        else if (pageNumber == PRODUCTS_FRAGMENT_PAGE) {
            fragmentView = inflater.inflate(R.layout.fragment_tab_products, container, false);
            ProductsFragmentViewBuilder productsFragmentViewBuilder = new ProductsFragmentViewBuilder(fragmentView, (EvtActivity) getActivity());
            fragmentView = productsFragmentViewBuilder.buildView();
        }
        else if (pageNumber == ORDERS_FRAGMENT_PAGE) {
            fragmentView = inflater.inflate(R.layout.fragment_tab_orders, container, false);
            OrdersFragmentViewBuilder ordersFragmentViewBuilder = new OrdersFragmentViewBuilder(fragmentView, (EvtActivity) getActivity());
            fragmentView = ordersFragmentViewBuilder.buildView();
        }
        else if (pageNumber == PLAN_FRAGMENT_PAGE) {
            fragmentView = inflater.inflate(R.layout.fragment_tab_plan, container, false);
            PlanFragmentViewBuilder planFragmentViewBuilder = new PlanFragmentViewBuilder(fragmentView, (EvtActivity) getActivity());
            fragmentView = planFragmentViewBuilder.buildView();
        }

        return fragmentView;
    }
}
