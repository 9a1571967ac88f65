/*
 * Maps one line of an order to the order_item table through ActiveAndroid. Line number, price,
 * quantity and article number are stored as columns, and each row points to its owning Orders
 * record through linked_order, which is declared with ON DELETE CASCADE. productNaam is held in
 * memory only. A static helper deletes several lines by id inside one transaction.
 */
package nl.cytelio.android.evt_leveranciers_app.entities;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

@Table(name = "order_item")
public class OrderItem extends Model {

    @Column(name = "regelnummer")
    private int regelnummer;

    @Column(name = "prijs")
    private double prijs;

    @Column(name = "aantal")
    private int aantal;

    @Column(name = "artikelnummer")
    private String artikelnummer;

    /**
     * The column stores the owning order's row id. Orders finds its lines by comparing this column
     * with its own getId(), so a line shows up there only after it has been saved with an order
     * set.
     */
    @Column(name = "linked_order", onDelete = Column.ForeignKeyAction.CASCADE)
    private Orders order;

    private String productNaam;

    public OrderItem() {
        super();
    }

    public int getRegelnummer() {
        return regelnummer;
    }

    public void setRegelnummer(int regelnummer) {
        this.regelnummer = regelnummer;
    }

    public double getPrijs() {
        return prijs;
    }

    public void setPrijs(double prijs) {
        this.prijs = prijs;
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

    public Orders getOrder() {
        return order;
    }

    public void setOrder(Orders order) {
        this.order = order;
    }

    public String getProductNaam() {
        return productNaam;
    }

    public void setProductNaam(String productNaam) {
        this.productNaam = productNaam;
    }


    /**
     * Each id is deleted in turn inside one transaction. setTransactionSuccessful is reached only
     * if every delete returns, so an exception rolls back the deletions made so far, and the
     * finally block still ends the transaction. An empty list commits an empty transaction.
     */
    public static void deleteOrderItemsById(List<Long> orderItemIds) {

        ActiveAndroid.beginTransaction();
        try {
            for (Long orderItemId : orderItemIds) {
                OrderItem.delete(OrderItem.class, orderItemId);
            }
            ActiveAndroid.setTransactionSuccessful();
        }
        finally {
            ActiveAndroid.endTransaction();
        }
    }
}
