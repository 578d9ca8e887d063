/*
 * Maps Boutique objects to rows of the shop table and back, building every SQL string from the
 * column-name constants. ajouter opens the writable database through the base class, which stores
 * it in the shared db field. The delete, update and query methods reuse that field without opening
 * it, so open() or ajouter must have run first on the same instance. Queries hand back raw Cursors
 * for the caller to read and close. The location filters group rows by name, phone and location,
 * so each such triple shows once.
 */
package com.cyvidex.maps.DbManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class BoutiqueDAO extends DAOBase {

    public static String BOUTIQUE_TABLE_NAME = "boutiques";
    public static String BOUTIQUE_KEY = "_id";
    public static String BOUTIQUE_CATEGORIE = "categorie";
    public static String BOUTIQUE_NOM = "nom";
    public static String BOUTIQUE_TELEPHONE = "telephone";
    public static String BOUTIQUE_EMAIL = "email";
    public static String BOUTIQUE_QUARTIER = "quartier";
    public static String BOUTIQUE_VILLE = "ville";
    public static String BOUTIQUE_PAYS = "pays";
    public static String BOUTIQUE_LOCATION = "jsonLocation";
    public static String[] COLONNES_A_AFFICHER = {BOUTIQUE_CATEGORIE, BOUTIQUE_NOM, BOUTIQUE_TELEPHONE, BOUTIQUE_VILLE, BOUTIQUE_PAYS};

    /**
     * The database is actually created by DataBaseHandler.onCreate with that class's own
     * definition, not with this string.
     */
    public static String CREATE_TABLE = "CREATE TABLE " + BOUTIQUE_TABLE_NAME + " ( " + BOUTIQUE_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, " + BOUTIQUE_CATEGORIE + " TEXT, " + BOUTIQUE_NOM + " TEXT, " + BOUTIQUE_TELEPHONE + " TEXT, " +
            BOUTIQUE_EMAIL + " TEXT, " + BOUTIQUE_QUARTIER + " TEXT, " +
            BOUTIQUE_VILLE + " TEXT, " + BOUTIQUE_PAYS + " TEXT " + BOUTIQUE_LOCATION + " TEXT,  " + ");";
    public static String DROP_TABLE = "DROP TABLE IF EXISTS " + BOUTIQUE_TABLE_NAME + ";";
    public static String SELECTION_PAR_CATEGORIE = "SELECT * FROM " + BOUTIQUE_TABLE_NAME + " WHERE " + BOUTIQUE_CATEGORIE + " = ?";
    /**
     * GROUP BY merges rows that share name, phone and location into one, so a shop inserted twice
     * is listed once. With SELECT * and no aggregate, SQLite fills the other columns from an
     * arbitrary row of each group.
     */
    public static String SELECTION_PAR_QUARTIER = "SELECT * FROM " + BOUTIQUE_TABLE_NAME + " WHERE " + BOUTIQUE_VILLE + " = ? AND " + BOUTIQUE_QUARTIER + " = ? "
            + "GROUP BY " + BOUTIQUE_NOM + "," +
             BOUTIQUE_TELEPHONE + "," +
             BOUTIQUE_LOCATION;
    public static String SELECTION_PAR_VILLE = "SELECT * FROM " + BOUTIQUE_TABLE_NAME + " WHERE " + BOUTIQUE_VILLE + " = ? "
            + "GROUP BY " + BOUTIQUE_NOM + "," +
            BOUTIQUE_TELEPHONE + "," +
            BOUTIQUE_LOCATION;
    public static String SELECTION_PAR_PAYS = "SELECT * FROM " + BOUTIQUE_TABLE_NAME + " WHERE " + BOUTIQUE_PAYS + " = ? "
            + "GROUP BY " + BOUTIQUE_NOM + "," +
            BOUTIQUE_TELEPHONE + "," +
            BOUTIQUE_LOCATION;
    /**
     * Names the columns explicitly in table order, the same order Boutique.toString writes.
     */
    public static String TOUT_SELECTIONNER = "SELECT " + BOUTIQUE_KEY + "," +
            BOUTIQUE_CATEGORIE + "," +
            BOUTIQUE_NOM + "," +
            BOUTIQUE_TELEPHONE + "," +
            BOUTIQUE_EMAIL + "," +
            BOUTIQUE_QUARTIER + "," +
            BOUTIQUE_VILLE + "," + BOUTIQUE_PAYS +
            "," + BOUTIQUE_LOCATION+  " FROM " + BOUTIQUE_TABLE_NAME;
    /**
     * Returns every row with all columns and applies no grouping, so a shop inserted twice appears
     * twice.
     */
    public static String SELECT_ALL_DISTINCTS = "SELECT * FROM " + BOUTIQUE_TABLE_NAME;

    /**
     * Returns only the key column, one row per stored shop.
     */
    public static String SELECT_ALL_KEYS_ONLY = "SELECT " + BOUTIQUE_KEY + " FROM " + BOUTIQUE_TABLE_NAME;


    public BoutiqueDAO(Context context) {
        super(context);
    }

    /**
     * Copies all eight fields but not _id, so AUTOINCREMENT assigns the key. Opening here sets the
     * shared db field that the other methods rely on. The row id that insert returns (-1 on
     * failure) is not passed back to the caller.
     */
    public void ajouter(Boutique boutique) {
        ContentValues cv = new ContentValues();
        cv.put(BOUTIQUE_CATEGORIE, boutique.getCategorie());
        cv.put(BOUTIQUE_NOM, boutique.getNom());
        cv.put(BOUTIQUE_TELEPHONE, boutique.getTelephone());
        cv.put(BOUTIQUE_EMAIL, boutique.getEmail());
        cv.put(BOUTIQUE_QUARTIER, boutique.getQuartier());
        cv.put(BOUTIQUE_VILLE, boutique.getVille());
        cv.put(BOUTIQUE_PAYS, boutique.getPays());
        cv.put(BOUTIQUE_LOCATION, boutique.getLocationAsJson());
        db = open();
        db.insert(BOUTIQUE_TABLE_NAME, null, cv);
    }

    /**
     * The key is bound as text, and SQLite's type affinity compares it with the INTEGER column, so
     * "42" matches row 42.
     */
    public void supprimer(Long _id) {
        db.delete(BOUTIQUE_TABLE_NAME, BOUTIQUE_KEY + " = ?", new String[]{String.valueOf(_id)});
    }

    /**
     * Removes every row whose name, phone and location all match, which is every copy that the
     * grouped queries merge into one entry.
     */
    public  void supprimer(String nom, String telephone, String location){
        db.delete(BOUTIQUE_TABLE_NAME, BOUTIQUE_NOM + " = ? AND " + BOUTIQUE_TELEPHONE + " = ? AND " + BOUTIQUE_LOCATION + " = ?", new String[] { nom, telephone, location});
    }

    /**
     * cv holds only the columns to change; any column absent from it keeps its stored value.
     */
    public void modifier(long _id, ContentValues cv) {
        db.update(BOUTIQUE_TABLE_NAME, cv, BOUTIQUE_KEY + " = ?", new String[]{String.valueOf(_id)});
    }

    public Cursor selectionnerParCategorie(String categorie) {
        return db.rawQuery(SELECTION_PAR_CATEGORIE, new String[]{categorie});
    }

    /**
     * String.valueOf turns a null argument into the text "null", so a null ville matches only rows
     * that store that literal word.
     */
    public Cursor selectionParQuartier(String ville, String quartier){
        return db.rawQuery(SELECTION_PAR_QUARTIER, new String[]{String.valueOf(ville), String.valueOf(quartier)});
    }

    public Cursor selectionParVille(String ville){
        return db.rawQuery(SELECTION_PAR_VILLE, new String[]{String.valueOf(ville)});
    }

    public Cursor selectionParPays(String pays){
        return db.rawQuery(SELECTION_PAR_PAYS, new String[]{String.valueOf(pays)});
    }

    /**
     * moveToNext places the cursor on the first row, or past the end when the table is empty,
     * before it is returned.
     */
    public Cursor toutSelectionner() {
        Cursor c = db.rawQuery(SELECT_ALL_DISTINCTS, null);
        if (c != null)
            c.moveToNext();
        return c;
    }

    /**
     * Deletes every row but keeps the table. AUTOINCREMENT does not reuse keys, so after this new
     * ids carry on from the highest one ever used.
     */
    public void toutSupprimer(){
        db.delete(BOUTIQUE_TABLE_NAME, null, null);
    }

    /**
     * Like toutSelectionner, this already sits on the first key, or past the end when the table is
     * empty.
     */
    public Cursor selectionForUpdate(){
        Cursor c = db.rawQuery(SELECT_ALL_KEYS_ONLY, null);
        if (c != null)
            c.moveToNext();
        return c;
    }

}
