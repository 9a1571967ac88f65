/*
 * Maps a record with a title and an image reference to the schappenplan table and loads it by row
 * id. Its items are stored in schappenplan_item and are found by matching their
 * linked_schappenplan column against this record's id.
 */
package nl.cytelio.android.evt_leveranciers_app.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "schappenplan")
public class Schappenplan extends Model {

    @Column(name = "titel")
    private String titel;

    @Column(name = "image")
    private String image;


    public Schappenplan() {
        super();
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitel() {
        return titel;
    }

    public void setTitel(String titel) {
        this.titel = titel;
    }

    /**
     * Returns null when no row has that id.
     */
    public static Schappenplan getSchappenplanById(Long schappenplanId) {

        return new Select()
                .from(Schappenplan.class)
                .where("Id = ?", schappenplanId)
                .executeSingle();
    }


    /**
     * Matches items on this record's getId(), so a record that has not been saved finds no items.
     * No orderBy is given, so the items come back in no set order.
     */
    public List<SchappenplanItem> getSchappenplanItems() {

        return new Select()
                .from(SchappenplanItem.class)
                .where("linked_schappenplan = ?",
                        this.getId())
                .execute();
    }
}
