package nl.cytelio.android.evt_leveranciers_app.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import nl.cytelio.android.evt_leveranciers_app.R;
import nl.cytelio.android.evt_leveranciers_app.entities.Product;

public class ProductDetailsActivity extends EvtActivity {

    private WebView productDetailsWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);

        //Get selected product:
        Product selectedProduct = null;
        if (getIntent() != null && getIntent().getExtras() != null) {
            Long productId = getIntent().getExtras().getLong("product_id", 0);

            selectedProduct = Product.getProductById(productId);
        }

        if (selectedProduct == null) {
            showAlertDialogWithOkToFinish("Product unknown", "Unable to load the specified product. Please select another product");
        } else {
            TextView productDetailsTitle = (TextView) findViewById(R.id.text_view_product_detail_title);
            productDetailsWebView = (WebView) findViewById(R.id.web_view_product_detail);
            // The background is set to the app's primary colour because loadProductDetails styles
            // all HTML text white.
            productDetailsWebView.setBackgroundColor(getResources().getColor(R.color.primaryBackgroundColor));

            productDetailsTitle.setText(selectedProduct.getTitel());

            if (selectedProduct.getOmschrijving() != null) {
                loadProductDetails(selectedProduct.getOmschrijving());
            } else {
                String noDetailsText = "<em>No description available</em>";
                loadProductDetails(noDetailsText);
            }
        }
    }

    /**
     * Prepends a style block that makes every element white, then loads the result with JavaScript
     * off, as UTF-8 HTML with no base URL, so the description's markup renders as given.
     */
    private void loadProductDetails(String productDetailsText) {
        productDetailsWebView.getSettings().setJavaScriptEnabled(false);
        String webStyle = "<style>* {color: #ffffff}</style>";
        productDetailsWebView.loadDataWithBaseURL(null, webStyle + " " + productDetailsText, "text/html; charset=utf-8", "UTF-8", null);
    }
}
