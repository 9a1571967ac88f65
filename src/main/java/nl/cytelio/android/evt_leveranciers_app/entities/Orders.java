/*
 * Maps an order header to the orders table: delivery date, creation time, sync flag and
 * description. The static queries split orders on is_synced: the unsynced row is treated as the
 * active order, and the synced rows as the inactive ones. The instance queries fetch this order's
 * lines from order_item by matching linked_order against getId(), so they return lines only once
 * the order has been saved. Bulk deletion runs in one transaction; OrderItem declares ON DELETE
 * CASCADE on the linked_order column that points here.
 */
package nl.cytelio.android.evt_leveranciers_app.entities;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Date;
import java.util.List;

@Table(name = "orders")
public class Orders extends Model {

    @Column(name = "leverdatum")
    private Date leverdatum;

    @Column(name = "created_at")
    private Date createdAt;

    /**
     * This is a boxed Boolean, so it can be null. In SQL a NULL is_synced compares neither equal
     * to false nor equal to true, so such a row is returned by neither getActiveOrder nor
     * getInactiveOrders.
     */
    @Column(name = "is_synced")
    private Boolean isSynced;

    @Column(name = "omschrijving")
    private String omschrijving;

    private List<OrderItem> orderItems;


    public Orders() {
        super();
    }

    public String getOmschrijving() {
        return omschrijving;
    }

    public void setOmschrijving(String omschrijving) {
        this.omschrijving = omschrijving;
    }

    public Date getLeverdatum() {
        return leverdatum;
    }

    public void setLeverdatum(Date leverdatum) {
        this.leverdatum = leverdatum;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Boolean getIsSynced() {
        return isSynced;
    }

    public void setIsSynced(Boolean isSynced) {
        this.isSynced = isSynced;
    }

    /**
     * executeSingle takes the first matching row. If several unsynced orders exist, only one of
     * them comes back; if there are none, the result is null.
     */
    public static Orders getActiveOrder() {
        return new Select()
                .from(Orders.class)
                .where("is_synced = ?", false)
                .executeSingle();
    }

    /**
     * Returns every synced order, in no set order because no orderBy is given.
     */
    public static List<Orders> getInactiveOrders() {
        return new Select()
                .from(Orders.class)
                .where("is_synced = ?", true)
                .execute();
    }

    /**
     * The lines come straight from the database on each call. No orderBy is given, so callers that
     * need line order must sort by regelnummer themselves.
     */
    public List<OrderItem> getOrderItems() {

        return new Select()
                .from(OrderItem.class)
                .where("linked_order = ?",
                        this.getId())
                .execute();
    }

    /**
     * The match is limited to this order. It returns the first line with that article number, or
     * null when the article is not on the order.
     */
    public OrderItem getOrderItemForArtikelnummer(String artikelnummer) {

        return new Select()
                .from(OrderItem.class)
                .where("linked_order = ? AND artikelnummer = ?",
                        this.getId(), artikelnummer).executeSingle();
    }

    public OrderItem getLastOrderItem() {

        return new Select()
                .from(OrderItem.class)
                .where("linked_order = ?",
                        this.getId())
                .orderBy("regelnummer DESC")
                .executeSingle();
    }


    /**
     * SQLite column names are case-insensitive, so "id" here matches the Id column. Returns null
     * when no order has that id.
     */
    public static Orders findOrderById(Long orderId) {
        return new Select()
                .from(Orders.class)
                .where("id = ?", orderId)
                .executeSingle();
    }


    /**
     * Works like OrderItem.deleteOrderItemsById: either every listed order is deleted or, on an
     * exception, none are.
     */
    public static void deleteOrdersById(List<Long> orderIds) {

        ActiveAndroid.beginTransaction();
        try {
            for (Long orderId : orderIds) {
                Orders.delete(Orders.class, orderId);
            }
            ActiveAndroid.setTransactionSuccessful();
        }
        finally {
            ActiveAndroid.endTransaction();
        }
    }
}
