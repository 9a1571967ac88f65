/*
 * Shows the order held in ApplicationState in a tabbed pager and sends it to the webservice. The
 * description EditText is registered from outside through setOrderDescriptionEditText, and its
 * text is saved to the order on back, home and before sending. Sending runs in a fixed order: a
 * confirmation dialog that refuses already synced orders, a payload built from the order and its
 * items, and a WebserviceTask. The task's response marks the order synced, removes it as active
 * order and finishes with RESULT_OK. When a child activity returns RESULT_OK under
 * MainActivity.REQUEST_REFRESH_ACTIVITY, the activity restarts on the same tab.
 */
package nl.cytelio.android.evt_leveranciers_app.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.cytelio.android.evt_leveranciers_app.ApplicationState;
import nl.cytelio.android.evt_leveranciers_app.R;
import nl.cytelio.android.evt_leveranciers_app.adapters.OrderTabFragmentPagerAdapter;
import nl.cytelio.android.evt_leveranciers_app.asynctasks.WebserviceTask;
import nl.cytelio.android.evt_leveranciers_app.entities.OrderItem;
import nl.cytelio.android.evt_leveranciers_app.entities.Orders;
import nl.cytelio.android.evt_leveranciers_app.entities.Request;
import nl.cytelio.android.evt_leveranciers_app.entities.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends EvtActivity implements WebserviceTask.WebserviceTaskListener {

    /**
     * Shared with the rest of the app through ApplicationState; edits here are saved straight onto
     * that object.
     */
    private Orders selectedOrder;
    private TabLayout orderTabLayout;
    /**
     * Stays 0 unless the "selectedTab" extra is present; applied in onCreateOptionsMenu.
     */
    private int tabToSelect;
    private OrderTabFragmentPagerAdapter orderPagerAdapter;
    /**
     * While null, updateOrderDescription does nothing, so the description is saved only after an
     * EditText has been registered.
     */
    private EditText orderDescriptionEditText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        this.selectedOrder = ((ApplicationState)this.getApplication()).getSelectedOrder();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
        }

        if (this.getIntent() != null && this.getIntent().getExtras() != null) {
            tabToSelect = this.getIntent().getExtras().getInt("selectedTab", 0);
        }

        this.setupTabs();

        // Keeps the soft keyboard hidden when the screen opens, even though the layout holds an
        // editable description.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_order, menu);

        // Selecting the tab here, after setupTabs has run, also fires onPageSelected so the tab
        // colours match the restored tab.
        orderTabLayout.getTabAt(tabToSelect).select();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;
        int id = item.getItemId();

        // Home saves the description before closing, like onBackPressed.
        if (id == android.R.id.home) {
            this.updateOrderDescription();
            this.finish();
        } else {
            if (id == R.id.action_send_order) {
                this.showSendOrderDialog();
            }
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void showSendOrderDialog() {
        // A synced order has already reached the server, so it is refused before any dialog is
        // built.
        if (selectedOrder.getIsSynced()) {
            this.showAlertDialogWithOk("Error", "You cannot re-send an order.");
        } else {
            AlertDialog.Builder alertDialog = this.createAlertDialog("Confirm order?", "After confirming, the order will be send and cannot be edited anymore. Are you sure you want to proceed?");
            alertDialog.setNegativeButton(android.R.string.cancel, null);
            // Only OK sends; cancel has no listener and just dismisses the dialog.
            alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendOrderAction();
                }
            });
            AlertDialog alert = alertDialog.create();
            alert.show();
        }
    }

    private void sendOrderAction() {
        // Saves the description first so "omschrijving" in the payload holds what is currently
        // typed.
        this.updateOrderDescription();
        List<HashMap<String, Object>> orderRows = new ArrayList<>();
        // Each item becomes a map with four keys: "artikelnummer", "regelnummer", "prijs" and
        // "aantal"; an order with no items sends an empty "orderRows" list.
        for (OrderItem orderItem : this.selectedOrder.getOrderItems()) {
            HashMap<String, Object> orderRow = new HashMap<>();
            orderRow.put("artikelnummer", orderItem.getArtikelnummer());
            orderRow.put("regelnummer", orderItem.getRegelnummer());
            orderRow.put("prijs", orderItem.getPrijs());
            orderRow.put("aantal", orderItem.getAantal());

            orderRows.add(orderRow);
        }

        HashMap<String, Object> orderData = new HashMap<>();
        orderData.put("leverdatum", this.selectedOrder.getLeverdatum());
        orderData.put("omschrijving", this.selectedOrder.getOmschrijving());
        orderData.put("orderRows", orderRows);

        Request request = new Request();
        // Action id 7 is the value onWebserviceTaskComplete checks before treating a response as
        // the send result.
        request.setActionId(7);
        request.setData(orderData);
        request.setUser(this.getActiveUser());

        // Trigger webservice request and use this activity as callback listener;
        WebserviceTask webserviceTask = new WebserviceTask(this, "Sending order");
        webserviceTask.execute(request);
    }

    @Override
    public void onBackPressed() {
        // Leaves without calling super, after saving the description.
        this.updateOrderDescription();
        this.finish();
    }

    /**
     * Set op the tabs
     */
    private void setupTabs() {

        // Mirrors MainActivity's tab setup, but the order tabs carry only a text view, so only
        // text colour changes on page selection.
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_order);

        this.orderPagerAdapter = new OrderTabFragmentPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(orderPagerAdapter);

        orderTabLayout = (TabLayout) findViewById(R.id.tabs_order);
        orderTabLayout.setupWithViewPager(viewPager);
        for (int tabIndex = 0; tabIndex < orderTabLayout.getTabCount(); tabIndex++) {
            TabLayout.Tab tab = orderTabLayout.getTabAt(tabIndex);
            if (tab != null) {
                tab.setCustomView(this.orderPagerAdapter.getTabView(tabIndex));
            }
        }

        orderTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
                // Reselecting a tab calls setCurrentItem again so the pager returns to that page.
                viewPager.setCurrentItem(tab.getPosition());
            }
        });

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(orderTabLayout) {
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            // The selected tab's text turns white and every other tab's text gets accentColor.
            public void onPageSelected(int selectedPagePosition) {
                super.onPageSelected(selectedPagePosition);
                for (int tabIndex = 0; tabIndex < orderTabLayout.getTabCount(); tabIndex++) {

                    View tabView = orderTabLayout.getTabAt(tabIndex).getCustomView();
                    if (tabView != null && tabIndex == selectedPagePosition) {
                        TextView orderTab = (TextView) tabView.findViewById(R.id.text_view_order_tab);
                        orderTab.setTextColor(getResources().getColor(android.R.color.white));

                    } else if (tabView != null) {
                        TextView orderTab = (TextView) tabView.findViewById(R.id.text_view_order_tab);
                        orderTab.setTextColor(getResources().getColor(R.color.accentColor));
                    }
                }
            }
        });
    }


    private void updateOrderDescription() {
        if (orderDescriptionEditText != null) {
            selectedOrder.setOmschrijving(orderDescriptionEditText.getText().toString());
            // Persists immediately, so the text survives even if sending is never confirmed.
            selectedOrder.save();
        }
    }

    /**
     * Until this is called with a field, description changes are not written back to the order.
     */
    public void setOrderDescriptionEditText(EditText orderDescriptionEditText) {
        this.orderDescriptionEditText = orderDescriptionEditText;
    }

    @Override
    public void onWebserviceTaskComplete(Response response) {
        // Responses for other action ids, and responses without data, are ignored.
        if (response.getActionId() == 7 && response.getResponseData() != null) {
            try {
                // validate that the response is JSON
                new JSONObject((String) response.getResponseData());

                // Marks the order synced, which makes showSendOrderDialog refuse it from now on.
                selectedOrder.setIsSynced(true);
                selectedOrder.save();

                ((ApplicationState)this.getApplication()).removeActiveOrder();

                // RESULT_OK is set before the finishing dialog so the caller receives it when the
                // activity closes.
                this.setResult(RESULT_OK);

                this.showAlertDialogWithOkToFinish("Success", "The order has been sent successfully");

            } catch (JSONException e) {
                showJsonAlert();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_CANCELED keeps the closing instance from reporting a change to its own caller,
        // and the new instance opens on the tab that was selected.
        if (requestCode == MainActivity.REQUEST_REFRESH_ACTIVITY && resultCode == RESULT_OK) {
            this.setResult(RESULT_CANCELED);

            finish();
            Intent orderIntent = new Intent(this, OrderActivity.class);
            orderIntent.putExtra("selectedTab", orderTabLayout.getSelectedTabPosition());
            startActivity(orderIntent);
        }
    }

    public void updateOrderDetailsTab() {
        // Asks the view builder of page 0 to recompute the order totals and item count shown
        // there.
        this.orderPagerAdapter.getView(0).getOrderDetailsFragmentViewBuilder().updateTotalPriceAndItems();
    }
}
