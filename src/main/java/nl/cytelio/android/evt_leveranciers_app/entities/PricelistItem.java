/*
 * Stores price tiers per article in pricelist_item; each row gives the price that applies from
 * vanaf pieces onward. The tier lookup picks the row with the highest vanaf that is not above the
 * ordered quantity. saveOrReplace reuses that lookup to overwrite a tier that has the same
 * starting quantity.
 */
package nl.cytelio.android.evt_leveranciers_app.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "pricelist_item")
public class PricelistItem extends Model {

    @Column(name = "prijs")
    private double prijs;

    @Column(name = "vanaf")
    private int vanaf;

    @Column(name = "aantal")
    private String aantal;

    @Column(name = "artikelnummer")
    private String artikelnummer;


    public PricelistItem() {
        super();
    }

    public String getArtikelnummer() {
        return artikelnummer;
    }

    public void setArtikelnummer(String artikelnummer) {
        this.artikelnummer = artikelnummer;
    }

    public double getPrijs() {
        return prijs;
    }

    public void setPrijs(double prijs) {
        this.prijs = prijs;
    }

    public int getVanaf() {
        return vanaf;
    }

    public void setVanaf(int vanaf) {
        this.vanaf = vanaf;
    }

    public String getAantal() {
        return aantal;
    }

    public void setAantal(String aantal) {
        this.aantal = aantal;
    }

    /**
     * Returns all tiers for the article, highest starting quantity first.
     */
    public static List<PricelistItem> getPricelistItemsByArtikelnummer(String artikelnummer) {

        return new Select()
                .from(PricelistItem.class)
                .where("artikelnummer = ?", artikelnummer)
                .orderBy("vanaf DESC")
                .execute();
    }

    /**
     * Example with tiers at vanaf 1, 10 and 50 and a quantity of 25: tiers 1 and 10 qualify, and
     * descending order puts 10 first, so its price is returned. A quantity below the lowest tier,
     * such as 0, gives null.
     */
    public static PricelistItem getPricelistItemByArtikelnummer(String artikelnummer, int productAantal) {

        return new Select()
                .from(PricelistItem.class)
                .where("artikelnummer = ? AND vanaf <= ?", artikelnummer, productAantal)
                .orderBy("vanaf DESC")
                .executeSingle();
    }

    /**
     * The lookup uses this.vanaf as the quantity, so it returns the closest tier at or below it.
     * For example, saving vanaf 20 while tiers 10 and 50 exist finds 10; the equality check keeps
     * that tier, and the new row is added beside it.
     */
    public void saveOrReplace() {

        PricelistItem existingPricelistItem = getPricelistItemByArtikelnummer(this.artikelnummer, this.vanaf);

        // Only replace the tier with the same starting quantity, not a lower one
        if (existingPricelistItem != null && existingPricelistItem.getVanaf() == this.vanaf) {
            existingPricelistItem.delete();
        }

        // This runs whether or not a tier was deleted, so the incoming object becomes the stored
        // row for its vanaf.
        this.save();
    }

}
