package nl.cytelio.android.evt_leveranciers_app.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;

import nl.cytelio.android.evt_leveranciers_app.entities.Product;
import nl.cytelio.android.evt_leveranciers_app.entities.TouchImageView;

public class ProductImageActivity extends EvtActivity {

    private TouchImageView productImage;
    private Product selectedProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        productImage = new TouchImageView(this);

        //Get selected product:
        selectedProduct = null;
        if (getIntent() != null && getIntent().getExtras() != null) {
            Long productId = getIntent().getExtras().getLong("product_id", 0);
            // 0 is getLong's default for a missing extra, so no lookup is made in that case.
            if (productId != 0) {
                selectedProduct = Product.getProductById(productId);
            }
        }

        loadProductImage();
        setContentView(productImage);
    }

    private void loadProductImage() {
        File sdcardFolder = Environment.getExternalStorageDirectory();
        File imgFile = new File(sdcardFolder.getAbsolutePath() + "/evt/images/products/" + selectedProduct.getImage());

        // If the file is absent the view stays empty.
        if (imgFile.exists()) {
            Bitmap productImageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            productImage.setImageBitmap(productImageBitmap);
        }
    }
}
