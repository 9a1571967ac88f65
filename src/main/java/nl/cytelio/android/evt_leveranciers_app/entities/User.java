/*
 * Stores local accounts in the User table. The rows are distinguished by username and target
 * database, and each one carries debtor data, a currency and one last-sync timestamp for each kind
 * of downloaded data. Static lookups find a user by username and password, by username and target
 * database, or by row id. UserWithoutDb copies data to and from this class and uses the
 * username-and-database lookup to decide whether to insert.
 */
package nl.cytelio.android.evt_leveranciers_app.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Date;

@Table(name = "User")
public class User extends Model {

    @Column(name = "username")
    private String username;

    /**
     * getUserByUsernameAndPassword compares this column with the exact string it is given, so the
     * value stored here must be in the same form as the value passed at lookup.
     */
    @Column(name = "password")
    private String password;

    @Column(name = "debiteurnummer")
    private String debiteurnummer;

    @Column(name = "naam")
    private String naam;

    @Column(name = "valuta")
    private String valuta;

    /**
     * Each kind of data has its own timestamp column, from here through last_sync_product_images.
     * Each one stays null until its setter is called and the row is saved.
     */
    @Column(name = "last_sync_producten")
    private Date lastSync_producten;

    @Column(name = "last_sync_prijslijsten")
    private Date lastSync_prijslijsten;

    @Column(name = "last_sync_debiteur")
    private Date lastSync_debiteur;

    @Column(name = "last_sync_schappenplannen")
    private Date lastSync_schappenplannen;

    @Column(name = "last_sync_schappenplan_images")
    private Date lastSync_schappenplan_images;

    @Column(name = "last_sync_product_images")
    private Date lastSync_product_images;

    /**
     * Together with username, this column identifies a row for getUserByUsernameAndDatabase, so
     * the same username can have one row per target database.
     */
    @Column(name = "target_database")
    private String targetDatabase;


    public User() {
        super();
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDebiteurnummer() {
        return debiteurnummer;
    }

    public void setDebiteurnummer(String debiteurnummer) {
        this.debiteurnummer = debiteurnummer;
    }

    public String getNaam() {
        return naam;
    }

    public void setNaam(String naam) {
        this.naam = naam;
    }

    public String getValuta() {
        return valuta;
    }

    public void setValuta(String valuta) {
        this.valuta = valuta;
    }

    public Date getLastSync_producten() {
        return lastSync_producten;
    }

    public void setLastSync_producten(Date lastSync_producten) {
        this.lastSync_producten = lastSync_producten;
    }

    public Date getLastSync_prijslijsten() {
        return lastSync_prijslijsten;
    }

    public void setLastSync_prijslijsten(Date lastSync_prijslijsten) {
        this.lastSync_prijslijsten = lastSync_prijslijsten;
    }

    public Date getLastSync_debiteur() {
        return lastSync_debiteur;
    }

    public void setLastSync_debiteur(Date lastSync_debiteur) {
        this.lastSync_debiteur = lastSync_debiteur;
    }

    public Date getLastSync_schappenplannen() {
        return lastSync_schappenplannen;
    }

    public void setLastSync_schappenplannen(Date lastSync_schappenplannen) {
        this.lastSync_schappenplannen = lastSync_schappenplannen;
    }

    public Date getLastSync_schappenplan_images() {
        return lastSync_schappenplan_images;
    }

    public void setLastSync_schappenplan_images(Date lastSync_schappenplan_images) {
        this.lastSync_schappenplan_images = lastSync_schappenplan_images;
    }

    public Date getLastSync_product_images() {
        return lastSync_product_images;
    }

    public void setLastSync_product_images(Date lastSync_product_images) {
        this.lastSync_product_images = lastSync_product_images;
    }

    public String getTargetDatabase() {
        return targetDatabase;
    }

    public void setTargetDatabase(String targetDatabase) {
        this.targetDatabase = targetDatabase;
    }

    /**
     * Both values must match exactly. Returns the first matching row, or null.
     */
    public static User getUserByUsernameAndPassword(String username, String password) {

        return new Select()
                .from(User.class)
                .where("username = ? AND password = ?", username, password)
                .executeSingle();
    }

    /**
     * UserWithoutDb.copyObjectUserToDatabase calls this to choose between reusing an existing row
     * and inserting a new one. A null result means no row has this username and target database.
     */
    public static User getUserByUsernameAndDatabase(String username, String targetDatabase) {
        return new Select()
                .from(User.class)
                .where("username = ? AND target_database = ?", username, targetDatabase)
                .executeSingle();
    }

    /**
     * Returns null when no row has that id.
     */
    public static User getUserById(Long userId) {

        return new Select()
                .from(User.class)
                .where("Id = ?", userId)
                .executeSingle();
    }

}
