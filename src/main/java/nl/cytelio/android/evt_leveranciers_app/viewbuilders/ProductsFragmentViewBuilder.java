package nl.cytelio.android.evt_leveranciers_app.viewbuilders;

import android.view.View;
import android.widget.ListView;

import com.activeandroid.query.Select;

import java.util.List;

import nl.cytelio.android.evt_leveranciers_app.R;
import nl.cytelio.android.evt_leveranciers_app.activities.EvtActivity;
import nl.cytelio.android.evt_leveranciers_app.adapters.ProductsAdapter;
import nl.cytelio.android.evt_leveranciers_app.entities.Product;

/**
 * Algemeen handelingen voor producten scherm
 */
public class ProductsFragmentViewBuilder extends ViewBuilder {

    public ProductsFragmentViewBuilder(View baseView, EvtActivity callingActivity) {
        super(baseView, callingActivity);
    }

    /**
     * Laad alle producten uit de database en toon deze lijst
     */
    @Override
    public View buildView() {
        // Haal data op uit de tabel
        final List<Product> allProducts = new Select().from(Product.class).orderBy("artikelnummer ASC").execute();

        // Koppel de adapter
        final ListView productsListView = baseView.findViewById(R.id.list_view_products);
        // The products are sorted by artikelnummer in ascending order, unlike the unsorted shelf
        // plan list.
        final ProductsAdapter productsAdapter = new ProductsAdapter(allProducts, activity);
        productsListView.setAdapter(productsAdapter);

        return baseView;
    }

    /**
     * Toon de meegegeven producten in de lijst
     *
     * @param filteredProducts Set met gefilterde producten
     */
    public View buildBaseViewWithProducts(List<Product> filteredProducts) {
        // Koppel de adapter
        final ProductsAdapter productsAdapter = new ProductsAdapter(filteredProducts, activity);
        ((ListView)baseView).setAdapter(productsAdapter);

        // The method above casts baseView itself to ListView, while buildView looks up
        // list_view_products. This builder must therefore be created with a ListView as baseView,
        // or the cast throws ClassCastException.
        return baseView;
    }
}
