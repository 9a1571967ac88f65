/*
 * Fragment for one tab of an order screen. newInstance stores a page number in the arguments
 * bundle, and onCreate reads it back. onCreateView then inflates the details or products layout
 * and hands it to the matching view builder, returning the view that builder produces. The details
 * builder is kept in a field so the host can reach it through getOrderDetailsFragmentViewBuilder.
 * That getter returns null until the details page's view has been created, and it is always null
 * for a products page.
 */
package nl.cytelio.android.evt_leveranciers_app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.cytelio.android.evt_leveranciers_app.activities.EvtActivity;
import nl.cytelio.android.evt_leveranciers_app.viewbuilders.OrderDetailsFragmentViewBuilder;
import nl.cytelio.android.evt_leveranciers_app.viewbuilders.OrderProductsFragmentViewBuilder;

public class OrderPageFragment extends Fragment {
    public static final String ARG_PAGE = "ARG_PAGE";

    public static final int ORDER_DETAILS_FRAGMENT_PAGE = 1;
    public static final int ORDER_PRODUCTS_FRAGMENT_PAGE = 2;

    private int pageNumber;

    private OrderDetailsFragmentViewBuilder orderDetailsFragmentViewBuilder;

    /**
     * Use this instead of the constructor, because onCreate reads the page from the arguments and
     * would fail if none were set.
     */
    public static OrderPageFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        OrderPageFragment fragment = new OrderPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment arguments survive the system recreating the fragment, so the page number is
        // restored without extra state saving.
        pageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // For any page number other than 1 or 2 this stays null, and the fragment shows no view.
        View fragmentView = null;

        if (pageNumber == ORDER_DETAILS_FRAGMENT_PAGE) {
            fragmentView = inflater.inflate(R.layout.fragment_tab_order_details, container, false);
            // The cast requires the host activity to be an EvtActivity, and any other host throws
            // ClassCastException here.
            orderDetailsFragmentViewBuilder = new OrderDetailsFragmentViewBuilder(fragmentView, (EvtActivity) getActivity());
            fragmentView = orderDetailsFragmentViewBuilder.buildView();
        }
        else if (pageNumber == ORDER_PRODUCTS_FRAGMENT_PAGE) {
            fragmentView = inflater.inflate(R.layout.fragment_tab_order_products, container, false);
            // Unlike the details builder, this one is local and is not reachable after the view is
            // built.
            OrderProductsFragmentViewBuilder orderProductsFragmentViewBuilder = new OrderProductsFragmentViewBuilder(fragmentView, (EvtActivity) getActivity());
            fragmentView = orderProductsFragmentViewBuilder.buildView();
        }

        return fragmentView;
    }

    public OrderDetailsFragmentViewBuilder getOrderDetailsFragmentViewBuilder() {
        return orderDetailsFragmentViewBuilder;
    }
}
