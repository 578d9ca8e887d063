/*
 * Holds one shop's record as plain strings plus a numeric key, and is what the data-access class
 * reads when inserting a row. toString serializes the key and all eight fields into a JSON array,
 * in the same order as the table's columns.
 */
package com.cyvidex.maps.DbManager;

import org.json.JSONArray;

public class Boutique {

    public String nom, telephone, email, quartier, ville, pays, locationAsJson, categorie;
    /**
     * The constructor never sets this, so it stays 0 until code assigns it. Insertion does not
     * read it and lets the database generate the key.
     */
    public long _id;

    public Boutique(String categorie, String nom, String telephone, String email, String quartier, String ville, String pays, String locationAsJson) {
        this.categorie = categorie;
        this.nom = nom;
        this.telephone = telephone;
        this.email = email;
        this.quartier = quartier;
        this.ville = ville;
        this.pays = pays;
        this.locationAsJson = locationAsJson;
    }

    public String getLocationAsJson() {
        return locationAsJson;
    }

    public String getCategorie() {
        return categorie;
    }

    public String getNom() {
        return nom;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getEmail() {
        return email;
    }

    public String getVille() {
        return ville;
    }

    public String getPays() {
        return pays;
    }

    public String getQuartier() {
        return quartier;
    }

    public void setQuartier(String quartier) {
        this.quartier = quartier;
    }

    @Override
    public String toString() {
        // Index 0 is the key and index 8 is the location JSON, matching the column order of
        // TOUT_SELECTIONNER.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(_id);
        jsonArray.put(categorie);
        jsonArray.put(nom);
        jsonArray.put(telephone);
        jsonArray.put(email);
        jsonArray.put(quartier);
        jsonArray.put(ville);
        jsonArray.put(pays);
        jsonArray.put(locationAsJson);
        return jsonArray.toString();
    }
}
