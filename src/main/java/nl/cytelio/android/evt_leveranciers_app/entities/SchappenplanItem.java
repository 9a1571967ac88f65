/*
 * Maps a child row of schappenplan_item that holds a quantity and an article number. The row is
 * tied to its parent Schappenplan through linked_schappenplan, the column that
 * Schappenplan.getSchappenplanItems filters on.
 */
package nl.cytelio.android.evt_leveranciers_app.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "schappenplan_item")
public class SchappenplanItem extends Model {


    @Column(name = "aantal")
    private int aantal;

    @Column(name = "artikelnummer")
    private String artikelnummer;

    /**
     * Stores the parent's row id. Unlike OrderItem's linked_order, this column declares no
     * onDelete action.
     */
    @Column(name = "linked_schappenplan")
    private Schappenplan schappenplan;

    private String productNaam;

    public SchappenplanItem() {
        super();
    }

    public int getAantal() {
        return aantal;
    }

    public void setAantal(int aantal) {
        this.aantal = aantal;
    }

    public String getArtikelnummer() {
        return artikelnummer;
    }

    public void setArtikelnummer(String artikelnummer) {
        this.artikelnummer = artikelnummer;
    }

    public Schappenplan getSchappenplan() {
        return schappenplan;
    }

    public void setSchappenplan(Schappenplan schappenplan) {
        this.schappenplan = schappenplan;
    }

    public String getProductNaam() {
        return productNaam;
    }

    public void setProductNaam(String productNaam) {
        this.productNaam = productNaam;
    }

}
