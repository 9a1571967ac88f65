/*
 * Shows one product, lets the user choose an order quantity priced from the product's pricelist
 * tiers, and adds or updates that product's line in the application's active order. onCreate
 * resolves the product from intent extras and calls layoutView, which fills the views, seeds the
 * quantity from an existing order line or the order unit, and attaches a text watcher that
 * recomputes unit and total price on every edit. The plus and minus buttons only rewrite the
 * quantity text, so their changes also go through that watcher. The menu action writes the current
 * quantity and unit price into an order line and finishes with RESULT_OK.
 */
package nl.cytelio.android.evt_leveranciers_app.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import nl.cytelio.android.evt_leveranciers_app.ApplicationState;
import nl.cytelio.android.evt_leveranciers_app.R;
import nl.cytelio.android.evt_leveranciers_app.entities.OrderItem;
import nl.cytelio.android.evt_leveranciers_app.entities.Orders;
import nl.cytelio.android.evt_leveranciers_app.entities.PricelistItem;
import nl.cytelio.android.evt_leveranciers_app.entities.Product;

public class ProductActivity extends EvtActivity {

    /**
     * The active order's existing line for this product, or null when it has none; null makes
     * saving create a new line and leaves the default menu title in place.
     */
    private OrderItem selectedProductOrderItem;
    private Product selectedProduct;
    private List<PricelistItem> selectedPricelistItems;

    /**
     * Quantity that gets saved; kept in step with the edit text by the watcher and by the plus and
     * minus actions.
     */
    private int currentBestelCount;
    /**
     * Unit price of the tier chosen by the watcher; stays 0 when no tier applies or the pricelist
     * is empty, and is saved as the line price.
     */
    private double pricePerUnit;

    private TextView bestellenEditText;
    private TextView pricePerUnitText;
    private TextView totalPriceText;
    private ImageView productImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        //Get selected product:
        selectedProduct = null;
        if (getIntent() != null && getIntent().getExtras() != null) {
            Long productId = getIntent().getExtras().getLong("product_id", 0);
            String artikelnummer = getIntent().getExtras().getString("artikelnummer", "");
            int aantal = getIntent().getExtras().getInt("aantal", 0);

            // A product id takes precedence over an artikelnummer. The "aantal" extra (from a
            // shelf plan) replaces the order unit only on the id path, and only when it is given.
            if (productId != 0) {
                selectedProduct = Product.getProductById(productId);
                // Checked with containsKey because getInt's default of 0 cannot tell a missing
                // extra from a given 0.
                if (selectedProduct != null && getIntent().getExtras().containsKey("aantal")) {
                    selectedProduct.setBestelEenheid(aantal);
                }
            }
            else if (!artikelnummer.equals("")) {
                selectedProduct = Product.getProductByArtikelnummer(artikelnummer);
            }
        }

        // Covers a missing intent, no extras, an id or artikelnummer that matches nothing, and
        // neither being given; layoutView is then skipped, so no view fields are set.
        if (selectedProduct == null) {
            showAlertDialogWithOkToFinish("Product unknown", "Unable to load the specified product. Please select another product");
        }
        else {
            // Loaded before layoutView because setting the quantity text there already runs the
            // watcher, which iterates these items.
            selectedPricelistItems = PricelistItem.getPricelistItemsByArtikelnummer(selectedProduct.getArtikelnummer());
            layoutView();
        }
    }

    @SuppressLint("SetTextI18n")
    private void layoutView() {
        TextView productTitleText = (TextView) findViewById(R.id.text_view_product_title);
        TextView artikelnummerText = (TextView) findViewById(R.id.text_view_artikelnummer);
        TextView eanCodeText = (TextView) findViewById(R.id.text_view_ean_code);
        TextView voorraadText = (TextView) findViewById(R.id.text_view_voorraad_fix);
        TextView bestelEenheidText = (TextView) findViewById(R.id.text_view_bestel_eenheid);
        TextView afmetingenText = (TextView) findViewById(R.id.text_view_afmetingen);
        bestellenEditText = (EditText) findViewById(R.id.edit_text_bestellen);
        pricePerUnitText = (TextView) findViewById(R.id.text_view_price_per_unit);
        totalPriceText = (TextView) findViewById(R.id.text_view_total_price);
        productImage = (ImageView) findViewById(R.id.image_product);

        // The watcher is attached before the quantity text is set below, so that first setText
        // already computes and shows the unit and total price.
        bestellenEditText.addTextChangedListener(createBestellenEditTextWatcher());

        productTitleText.setText(selectedProduct.getTitel());
        artikelnummerText.setText(selectedProduct.getArtikelnummer());
        eanCodeText.setText(selectedProduct.getEanCode());
        afmetingenText.setText(selectedProduct.getAfmetingen());
        bestelEenheidText.setText(Integer.toString(selectedProduct.getBestelEenheid()));
        if (selectedProduct.getVoorraad() > 0) {
            voorraadText.setText(getResources().getString(R.string.yes));
        } else {
            voorraadText.setText(getResources().getString(R.string.no));
        }

        // Also read by onCreateOptionsMenu to choose the menu title.
        selectedProductOrderItem = loadSelectedProductOrderItem();

        if (selectedProductOrderItem != null) {
            currentBestelCount = selectedProductOrderItem.getAantal();
            bestellenEditText.setText(Integer.toString(currentBestelCount));
        }
        else {
            currentBestelCount = selectedProduct.getBestelEenheid();
            bestellenEditText.setText(Integer.toString(currentBestelCount));
        }

        // A stored quantity or order unit of 0 is raised to 1; this setText runs the watcher again
        // so the prices follow, e.g. an order unit of 0 shows 1 and the price for 1.
        if (Integer.valueOf(bestellenEditText.getText().toString()) == 0) {
            bestellenEditText.setText("1");
            currentBestelCount = 1;
        }

        loadProductImage();
    }

    /**
     * Looks up the line for this artikelnummer in the active order held by ApplicationState; its
     * result decides between updating and creating a line on save.
     */
    private OrderItem loadSelectedProductOrderItem() {
        Orders activeOrder = ((ApplicationState) getApplication()).getActiveOrder();
        return activeOrder.getOrderItemForArtikelnummer(selectedProduct.getArtikelnummer());
    }

    private void loadProductImage() {
        File sdcardFolder = Environment.getExternalStorageDirectory();
        // The product's image file name is resolved under evt/images/products on external storage.
        File imgFile = new File(sdcardFolder.getAbsolutePath() + "/evt/images/products/" + selectedProduct.getImage());

        // The tap-to-enlarge listener is set only when the file exists, so a product without an
        // image file shows no picture and opens nothing.
        if (imgFile.exists()) {
            Bitmap productImageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            productImage.setImageBitmap(productImageBitmap);

            productImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent picIntent = new Intent(ProductActivity.this, ProductImageActivity.class);
                    picIntent.putExtra("product_id", selectedProduct.getId());
                    startActivity(picIntent);
                }
            });
        }
    }

    private TextWatcher createBestellenEditTextWatcher() {
        return new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs on every edit; empty text is skipped, so clearing the field keeps the previous
            // count and prices.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    // A typed quantity is the one that gets saved
                    currentBestelCount = Integer.valueOf(s.toString());
                    pricePerUnit = 0;
                    // The first item in list order whose vanaf is at or below the count wins, so
                    // the order of the list decides the price. With items [vanaf 100 at 1.50,
                    // vanaf 1 at 2.00], a count of 120 gives 1.50 and a total of 180.00, and a
                    // count of 5 gives 2.00 and 10.00; a count below every vanaf leaves the price
                    // at 0.
                    for (PricelistItem pricelistItem : selectedPricelistItems) {
                        if (currentBestelCount >= pricelistItem.getVanaf()) {
                            pricePerUnit = pricelistItem.getPrijs();
                            break;
                        }
                    }
                    // Two decimals in the default locale, followed by the active user's currency.
                    pricePerUnitText.setText(String.format("%.2f", pricePerUnit) + " " + getActiveUser().getValuta());

                    double newTotalPrice = pricePerUnit * currentBestelCount;
                    totalPriceText.setText(String.format("%.2f", newTotalPrice) + " " + getActiveUser().getValuta());
                }
            }

            public void afterTextChanged(Editable s) {
                //Not implemented
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_product, menu);

        // When the product already has a line in the active order, the add action is relabelled as
        // an update.
        if (selectedProductOrderItem != null) {
            menu.findItem(R.id.action_add_product).setTitle(R.string.menu_item_update_product);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        if (item.getItemId() == R.id.action_add_product) {
            // A quantity of 0 saves nothing, but the action still counts as handled.
            if (currentBestelCount > 0) {
                // With no price tiers the unit price is 0, so the user is warned and the line is
                // saved only after pressing OK.
                if (selectedPricelistItems.size() == 0) {
                    AlertDialog.Builder builder = createAlertDialog("No price information",
                        "There is no price information for this product. The item is added to the order, but the price will not be accurate.");
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            saveProductToOrderAndFinishActivity();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else {
                    saveProductToOrderAndFinishActivity();
                }
            }

            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Creates the line first when selectedProductOrderItem is null, then stores quantity and unit
     * price on the new or existing line.
     */
    private void saveProductToOrderAndFinishActivity() {
        Orders activeOrder = ((ApplicationState) getApplication()).getActiveOrder();
        OrderItem lastOrderItem = activeOrder.getLastOrderItem();

        OrderItem selectedOrderItem = selectedProductOrderItem;

        if (selectedOrderItem == null) {
            selectedOrderItem = new OrderItem();
            selectedOrderItem.setOrder(activeOrder);
            selectedOrderItem.setArtikelnummer(selectedProduct.getArtikelnummer());
            // Line numbers follow the order's last line: an empty order starts at 1, and a last
            // line numbered 4 gives 5.
            if (lastOrderItem == null) {
                selectedOrderItem.setRegelnummer(1);
            }
            else {
                int lastRegelnummer = lastOrderItem.getRegelnummer();
                selectedOrderItem.setRegelnummer(lastRegelnummer + 1);
            }
            // The new line is saved once with order, artikelnummer and line number, before
            // quantity and price are set and it is saved again below.
            selectedOrderItem.save();
        }

        selectedOrderItem.setAantal(currentBestelCount);
        selectedOrderItem.setPrijs(pricePerUnit);
        selectedOrderItem.save();

        // RESULT_OK tells the starting activity that the order changed.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Opens the description screen for this product, passing its id.
     */
    public void productDetailsAction(View view) {
        Intent startProductDetailsActivity = new Intent(this, ProductDetailsActivity.class);
        startProductDetailsActivity.putExtra("product_id", selectedProduct.getId());
        startActivity(startProductDetailsActivity);
    }

    /**
     * Parses the shown text, subtracts 1 and writes it back; at 0 the text is left as is and the
     * count is kept at 0, so it never goes negative. Writing the text runs the watcher, which
     * reprices.
     */
    public void decreaseProductCountAction(View view) {
        if (bestellenEditText.getText().length() != 0) {
            currentBestelCount = Integer.valueOf(bestellenEditText.getText().toString());
            currentBestelCount -= 1;
            if (currentBestelCount >= 0) {
                bestellenEditText.setText(String.valueOf(currentBestelCount));
            } else {
                currentBestelCount = 0;
            }
        }
    }

    /**
     * Parses the shown text, adds 1 and writes it back, e.g. 3 becomes 4; empty text is ignored.
     */
    public void increaseProductCountAction(View view) {
        if (bestellenEditText.getText().length() != 0) {
            currentBestelCount = Integer.valueOf(bestellenEditText.getText().toString());
            currentBestelCount += 1;
            bestellenEditText.setText(String.valueOf(currentBestelCount));
        }
    }
}
