/*
 * Lists the items of one shelf plan, chosen by the "schappenplan_id" extra, each labelled with a
 * product title looked up by artikelnummer. Tapping an item opens ProductActivity with the
 * matching product id and the plan's quantity. The menu action walks every plan item and merges it
 * into the active order from ApplicationState. A new order line is created when needed, and the
 * plan quantity is added to any quantity already ordered. The price is then refreshed from the
 * pricelist and the result set to RESULT_OK so callers can refresh.
 */
package nl.cytelio.android.evt_leveranciers_app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import nl.cytelio.android.evt_leveranciers_app.ApplicationState;
import nl.cytelio.android.evt_leveranciers_app.R;
import nl.cytelio.android.evt_leveranciers_app.adapters.ProductItemsAdapter;
import nl.cytelio.android.evt_leveranciers_app.entities.OrderItem;
import nl.cytelio.android.evt_leveranciers_app.entities.Orders;
import nl.cytelio.android.evt_leveranciers_app.entities.PricelistItem;
import nl.cytelio.android.evt_leveranciers_app.entities.Product;
import nl.cytelio.android.evt_leveranciers_app.entities.Schappenplan;
import nl.cytelio.android.evt_leveranciers_app.entities.SchappenplanItem;

public class SchappenplanProductsActivity extends EvtActivity {

    private Schappenplan selectedSchappenplan;
    /**
     * Holds the product from the most recent tap; it is only written and read inside the click
     * listener.
     */
    private Product selectedProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_tab_order_products);

        selectedSchappenplan = null;

        //Get specified schappenplan ID
        if (getIntent() != null && getIntent().getExtras() != null) {
            // A missing id arrives as 0 and is handled the same as an unknown plan.
            Long schappenplanId = getIntent().getExtras().getLong("schappenplan_id", 0);

            if (schappenplanId != 0) {
                selectedSchappenplan = Schappenplan.getSchappenplanById(schappenplanId);
            }
        }

        if (selectedSchappenplan == null) {
            showAlertDialogWithOkToFinish("Shelfplan unknown", "Unable to load the specified shelfplan. Please select another shelfplan");
        } else {

            // Declared final so the click listener can index into it. The adapter list below
            // receives these same objects in the same order, so list positions line up with this
            // list.
            final List<SchappenplanItem> schappenplanItems = selectedSchappenplan.getSchappenplanItems();
            List<SchappenplanItem> schappenplanItemsWithProductTitle = new ArrayList<SchappenplanItem>();

            // Fill artikelnaam in schappenplan items with lookup
            for (SchappenplanItem schappenplanItem : schappenplanItems) {
                // Sets the display title on each item in memory; no save is done here.
                schappenplanItem.setProductNaam(Product.getProductTitleByArtikelnummer(schappenplanItem.getArtikelnummer()));
                schappenplanItemsWithProductTitle.add(schappenplanItem);
            }

            ListView schappenplanItemsListView = (ListView) findViewById(R.id.list_view_order_products);

            ProductItemsAdapter schappenplanItemsAdapter = new ProductItemsAdapter(schappenplanItemsWithProductTitle, this);
            schappenplanItemsListView.setAdapter(schappenplanItemsAdapter);

            schappenplanItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent startProductActivityIntent = new Intent(getApplicationContext(),ProductActivity.class);

                    selectedProduct = Product.getProductByArtikelnummer(schappenplanItems.get(position).getArtikelnummer());

                    // An artikelnummer with no matching product sends id 0L rather than
                    // dereferencing null.
                    startProductActivityIntent.putExtra("product_id", selectedProduct == null ? 0L : selectedProduct.getId());

                    // Passes the quantity from the shelf plan, not any quantity already in the
                    // order.
                    startProductActivityIntent.putExtra("aantal" ,schappenplanItems.get(position).getAantal());

                    System.out.println("Aantal 1 "+  schappenplanItems.get(position).getAantal());

                    startActivity(startProductActivityIntent);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_schappenplan_products, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handledMenuItem;

        // Dispatch to relative method
        if (item.getItemId() == R.id.action_order_all_products) {
            orderAllProductsAction();
            handledMenuItem = true;
        } else {
            handledMenuItem = super.onOptionsItemSelected(item);
        }

        return handledMenuItem;
    }

    /**
     * A failed product lookup does not stop the loop: that item is skipped and only changes the
     * final message. Found items are updated and saved one by one as the loop runs.
     */
    private void orderAllProductsAction() {
        Orders activeOrder = ((ApplicationState) getApplication()).getActiveOrder();
        Boolean addedAllProducts = true;

        OrderItem lastOrderItem = activeOrder.getLastOrderItem();

        for (SchappenplanItem schappenplanItem : selectedSchappenplan.getSchappenplanItems()) {

            Product linkedProduct = Product.getProductByArtikelnummer(schappenplanItem.getArtikelnummer());

            if (linkedProduct == null) {
                // We cannot add this product to the order
                // Skip to the next schappenplanitem
               Log.i("SCHAPPENPLAN", "Product not found with artikelnummer: " + schappenplanItem.getArtikelnummer());
               addedAllProducts = false;
            } else {

                // Reuses an existing line for the same artikelnummer, so its quantity grows
                // instead of the order gaining a duplicate line.
                OrderItem selectedOrderItem = loadSelectedProductOrderItem(schappenplanItem);

                if (selectedOrderItem == null) {
                    // The product is not yet included in the current order
                    // Create a new OrderItem for the current active order
                    selectedOrderItem = new OrderItem();
                    selectedOrderItem.setOrder(activeOrder);
                    selectedOrderItem.setArtikelnummer(schappenplanItem.getArtikelnummer());
                    // Starts at 0 so that the addition below leaves exactly the plan quantity on a
                    // new line.
                    selectedOrderItem.setAantal(0);
                    if (lastOrderItem == null) {
                        // An order with no lines so far starts numbering at 1.
                        selectedOrderItem.setRegelnummer(1);
                    } else {
                        int lastRegelnummer = lastOrderItem.getRegelnummer();
                        selectedOrderItem.setRegelnummer(lastRegelnummer + 1);
                    }
                    selectedOrderItem.save();

                    lastOrderItem = selectedOrderItem;
                }

                int currentAantal = selectedOrderItem.getAantal();

                int schappenplanItemAantal = schappenplanItem.getAantal();


                // For example, 3 already ordered plus 2 from the plan gives 5.
                int newAantal = currentAantal + schappenplanItemAantal;

                // The lookup is given the combined quantity rather than the plan quantity alone.
                PricelistItem selectedPricelistItem = PricelistItem.getPricelistItemByArtikelnummer(schappenplanItem.getArtikelnummer(), newAantal);

                // Without a pricelist entry the line is still saved with the new quantity and a
                // price of 0.00.
                if (selectedPricelistItem == null) {
                    selectedOrderItem.setPrijs(0.00d);
                    selectedOrderItem.setAantal(newAantal);
                    selectedOrderItem.save();
                } else {
                    selectedOrderItem.setPrijs(selectedPricelistItem.getPrijs());
                    selectedOrderItem.setAantal(newAantal);
                    selectedOrderItem.save();
                }
            }
        }

        if (addedAllProducts) {
            showAlertDialogWithOk("Successfully added", "Articles successfully added to your order.");
        } else {
            showAlertDialogWithOk("Partially added", "Some products could not be found. The other products have been added to your order.");
        }

        // Set even when only some products were added, since the found ones have already been
        // saved.
        setResult(RESULT_OK);
    }

    private OrderItem loadSelectedProductOrderItem(SchappenplanItem schappenplanItem) {

        Orders activeOrder = ((ApplicationState) getApplication()).getActiveOrder();

        // Returns null when the active order has no line for this artikelnummer, which triggers
        // line creation in the caller.
        return activeOrder.getOrderItemForArtikelnummer(schappenplanItem.getArtikelnummer());
    }
}
