/*
 * Base for data-access classes: each instance builds its own helper for boutiquesdb.db at version
 * 1. open() stores the writable database in the public db field that subclasses query through.
 */
package com.cyvidex.maps.DbManager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class DAOBase {

    public SQLiteDatabase db;
    public String nom = "boutiquesdb.db";
    /**
     * Raising this value makes the helper run onUpgrade on the next open.
     */
    public int version = 1;
    public DataBaseHandler dataBaseHandler;

    public DAOBase(Context context) {
        dataBaseHandler = new DataBaseHandler(context, nom, null, version);
    }

    public SQLiteDatabase open() {
        db = dataBaseHandler.getWritableDatabase();
        return db;
    }

    public void close() {
        dataBaseHandler.close();
    }

    public SQLiteDatabase getDb() {
        return db;
    }
}
