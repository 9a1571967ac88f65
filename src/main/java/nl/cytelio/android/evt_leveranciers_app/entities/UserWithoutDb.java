/*
 * Holds an in-memory copy of a User with the same fields plus the row id, and is not an
 * ActiveAndroid model. copyDatabaseUserToObject copies every column of a loaded User into a new
 * instance. copyObjectUserToDatabase goes the other way but only inserts: it looks up the username
 * plus targetDatabase, and when a row exists it returns that row's id without writing any field.
 * The id field is set only by the first direction; the second neither reads nor updates it.
 */
package nl.cytelio.android.evt_leveranciers_app.entities;

import java.util.Date;

public class UserWithoutDb {

    /**
     * Filled from User.getId() by copyDatabaseUserToObject. copyObjectUserToDatabase returns an id
     * instead of storing it in this field.
     */
    private Long id;
    private String username;
    private String password;
    private String debiteurnummer;
    private String naam;
    private String valuta;
    private Date lastSync_producten;
    private Date lastSync_prijslijsten;
    private Date lastSync_debiteur;
    private Date lastSync_schappenplannen;
    private Date lastSync_schappenplan_images;
    private Date lastSync_product_images;
    private String targetDatabase;


    /**
     * Each getter result is passed straight to a setter that assigns it, so the copy and the User
     * share the same Date instances; changing one with Date.setTime also changes the other. A null
     * databaseUser throws NullPointerException at the first getId() call.
     */
    public static UserWithoutDb copyDatabaseUserToObject(User databaseUser) {

        UserWithoutDb objectUser = new UserWithoutDb();
        objectUser.setId(databaseUser.getId());
        objectUser.setUsername(databaseUser.getUsername());
        objectUser.setPassword(databaseUser.getPassword());
        objectUser.setDebiteurnummer(databaseUser.getDebiteurnummer());
        objectUser.setNaam(databaseUser.getNaam());
        objectUser.setValuta(databaseUser.getValuta());
        objectUser.setLastSync_producten(databaseUser.getLastSync_producten());
        objectUser.setLastSync_prijslijsten(databaseUser.getLastSync_prijslijsten());
        objectUser.setLastSync_debiteur(databaseUser.getLastSync_debiteur());
        objectUser.setLastSync_schappenplannen(databaseUser.getLastSync_schappenplannen());
        objectUser.setLastSync_schappenplan_images(databaseUser.getLastSync_schappenplan_images());
        objectUser.setLastSync_product_images(databaseUser.getLastSync_product_images());
        objectUser.setTargetDatabase(databaseUser.getTargetDatabase());

        return objectUser;
    }

    /**
     * For example, with username U and database D: if a User row for (U, D) exists, its id is
     * returned and its password, name, currency and sync dates stay as stored, even if this object
     * holds newer values. Otherwise a new row is built from this object, saved, and its new id is
     * returned.
     */
    public Long copyObjectUserToDatabase() {

        // Check if Database User already exists

        User databaseUser =  User.getUserByUsernameAndDatabase(this.username, this.targetDatabase);

        // New user, insert as new
        if(databaseUser == null) {

            // Copies every field except id, because the database assigns the row id.
            databaseUser = new User();
            databaseUser.setUsername(this.getUsername());
            databaseUser.setPassword(this.getPassword());
            databaseUser.setDebiteurnummer(this.getDebiteurnummer());
            databaseUser.setNaam(this.getNaam());
            databaseUser.setValuta(this.getValuta());
            databaseUser.setLastSync_producten(this.getLastSync_producten());
            databaseUser.setLastSync_prijslijsten(this.getLastSync_prijslijsten());
            databaseUser.setLastSync_debiteur(this.getLastSync_debiteur());
            databaseUser.setLastSync_schappenplannen(this.getLastSync_schappenplannen());
            databaseUser.setLastSync_schappenplan_images(this.getLastSync_schappenplan_images());
            databaseUser.setLastSync_product_images(this.getLastSync_product_images());
            databaseUser.setTargetDatabase(this.getTargetDatabase());

            // save inserts the row and assigns its id, which is returned below.
            databaseUser.save();
        }

        // Return user id
        return databaseUser.getId();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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
}
