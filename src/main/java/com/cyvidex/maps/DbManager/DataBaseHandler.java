/*
 * Creates and versions the on-device SQLite database that the data-access classes open. The
 * framework calls onCreate the first time the file is opened, and that runs this class's table
 * definition. It calls onUpgrade when the version passed to the constructor is higher than the
 * stored one. An upgrade drops the table and creates it again, so every stored shop is lost on a
 * version bump.
 */
package com.cyvidex.maps.DbManager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHandler extends SQLiteOpenHelper {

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

    /**
     * The column order here (key, categorie, nom, telephone, email, quartier, ville, pays,
     * jsonLocation) is what SELECT * returns. The list adapter reads columns by these positions.
     */
    public static String CREATE_TABLE = "CREATE TABLE " + BOUTIQUE_TABLE_NAME + " ( " + BOUTIQUE_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            BOUTIQUE_CATEGORIE + " TEXT, " +
            BOUTIQUE_NOM + " TEXT, " +
            BOUTIQUE_TELEPHONE + " TEXT, " +
            BOUTIQUE_EMAIL + " TEXT, " +
            BOUTIQUE_QUARTIER + " TEXT, " +
            BOUTIQUE_VILLE + " TEXT, " + BOUTIQUE_PAYS + " TEXT, "
            + BOUTIQUE_LOCATION +" TEXT  );";
    public static String DROP_TABLE = "DROP TABLE IF EXISTS " + BOUTIQUE_TABLE_NAME + ";";

    public DataBaseHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL(DROP_TABLE);
        sqLiteDatabase.execSQL(CREATE_TABLE);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }


}
