/*
 * Maps catalog products to the product table and offers lookups by row id, article number, EAN
 * code and a prefix search. saveOrReplace treats artikelnummer as the key: any existing row with
 * that number is deleted before this object is saved. The title lookup loads only the Id and titel
 * columns.
 */
package nl.cytelio.android.evt_leveranciers_app.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "product")
public class Product extends Model {

    @Column(name = "artikelnummer")
    private String artikelnummer;

    @Column(name = "image")
    private String image;

    @Column(name = "afmetingen")
    private String afmetingen;

    @Column(name = "bestel_eenheid")
    private int bestelEenheid;

    @Column(name = "ean_code")
    private String eanCode;

    @Column(name = "titel")
    private String titel;

    @Column(name = "omschrijving")
    private String omschrijving;

    @Column(name = "voorraad")
    private int voorraad;


    public String getAfmetingen() {
        return afmetingen;
    }

    public void setAfmetingen(String afmetingen) {
        this.afmetingen = afmetingen;
    }

    public String getArtikelnummer() {
        return artikelnummer;
    }

    public void setArtikelnummer(String artikelnummer) {
        this.artikelnummer = artikelnummer;
    }

    public int getBestelEenheid() {
        return bestelEenheid;
    }

    public void setBestelEenheid(int bestelEenheid) {
        this.bestelEenheid = bestelEenheid;
    }

    public String getEanCode() {
        return eanCode;
    }

    public void setEanCode(String eanCode) {
        this.eanCode = eanCode;
    }

    public String getOmschrijving() {
        return omschrijving;
    }

    public void setOmschrijving(String omschrijving) {
        this.omschrijving = omschrijving;
    }

    public String getTitel() {
        return titel;
    }

    public void setTitel(String titel) {
        this.titel = titel;
    }

    public int getVoorraad() {
        return voorraad;
    }

    public void setVoorraad(int voorraad) {
        this.voorraad = voorraad;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }


    /**
     * Returns null when no row has that id.
     */
    public static Product getProductById(Long productId) {

        return new Select()
                .from(Product.class)
                .where("Id = ?", productId)
                .executeSingle();
    }

    /**
     * Returns the first row with that article number, or null. saveOrReplace uses this to find the
     * row it replaces.
     */
    public static Product getProductByArtikelnummer(String artikelnummer) {

        return new Select()
                .from(Product.class)
                .where("artikelnummer = ?", artikelnummer)
                .executeSingle();
    }

    /**
     * Only Id and titel are selected, so the other fields of the loaded object keep their
     * defaults. If no product matches, an empty string is returned instead of null.
     */
    public static String getProductTitleByArtikelnummer(String artikelnummer) {

        Product resultProduct =  new Select("Id","titel")
                .from(Product.class)
                .where("artikelnummer = ?", artikelnummer)
                .executeSingle();

        return (resultProduct != null ? resultProduct.getTitel() : "");
    }

    /**
     * The barcode must equal ean_code exactly; there is no prefix or wildcard matching here.
     */
    public static Product getProductByBarcode(String barcode) {

        return new Select()
                .from(Product.class)
                .where("ean_code = ?", barcode)
                .executeSingle();
    }

    /**
     * The appended % turns each column test into a prefix match, so "bol" matches "bolt" but not
     * "hbol". A % or _ inside the search text also acts as a wildcard. SQLite's default LIKE
     * ignores case for ASCII letters.
     */
    public static List<Product> findProducts(String searchString) {

        searchString = searchString + "%";

        return new Select()
                .from(Product.class)
                .where("titel LIKE ? OR artikelnummer LIKE ? OR ean_code LIKE ?", searchString, searchString, searchString)
                .execute();
    }

    /**
     * The old row is deleted and this object is saved, so the product ends up with the id that
     * save gives it rather than the old row's id. executeSingle removes only the first row when
     * several share the article number.
     */
    public void saveOrReplace() {

        Product existingProduct = getProductByArtikelnummer(this.artikelnummer);

        if (existingProduct != null) {
            existingProduct.delete();
        }

        this.save();
    }
}
