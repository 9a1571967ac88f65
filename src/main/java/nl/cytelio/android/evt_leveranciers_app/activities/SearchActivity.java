/*
 * Filters products while the user types: every change to the search field runs
 * Product.findProducts on the field's whole current text and hands the matches to
 * ProductsFragmentViewBuilder, which redraws the list view. When a screen started from here
 * finishes with a refresh request, onActivityResult passes it on to the activity that opened the
 * search.
 */
package nl.cytelio.android.evt_leveranciers_app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import nl.cytelio.android.evt_leveranciers_app.R;
import nl.cytelio.android.evt_leveranciers_app.entities.Product;
import nl.cytelio.android.evt_leveranciers_app.viewbuilders.ProductsFragmentViewBuilder;

/**
 * Shows the products whose title, artikelnummer or EAN code start with the typed text.
 */
public class SearchActivity extends EvtActivity {

    private ProductsFragmentViewBuilder productsViewBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        ListView productsListView = (ListView) findViewById(R.id.list_view_search);
        // The builder is created before the text listener is attached, because the listener uses
        // it on the first keystroke.
        productsViewBuilder = new ProductsFragmentViewBuilder(productsListView, this);

        EditText searchEditText = (EditText) findViewById(R.id.edit_text_search);
        searchEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Called for every edit, including deletions and pasting, and each call searches
                // the full text rather than only the changed part, so clearing the field also runs
                // a search, with an empty string.
                productsViewBuilder.buildBaseViewWithProducts(Product.findProducts(s.toString()));
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pass the refresh result of the product screen on to the calling activity
        if (requestCode == MainActivity.REQUEST_REFRESH_ACTIVITY && resultCode == RESULT_OK) {
            // Only the OK result code is forwarded, without data; any other result leaves this
            // activity's own result unchanged.
            setResult(RESULT_OK);
        }
    }
}
