// Stand-in for the app's web site (update.php, recuperer_produits.php, saveemp.php,
// produits_add.php) and for Google's reverse geocoding (/maps/api/geocode/json), neither of which
// can be had here. It starts from stubs/site/data.json, keeps what is posted in memory and answers
// from what it holds. Geocoding requests reach it through the JVM's http.proxyHost/http.proxyPort.
package com.cyvidex.maps.site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteStandIn {

    public static final int PORT = 8089;

    private final JSONArray places;
    private final JSONArray categories;
    private final JSONArray boutiques;
    private HttpServer server;

    public SiteStandIn() throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/site/data.json")), StandardCharsets.UTF_8));
        places = data.getJSONArray("places");
        categories = data.getJSONArray("categories");
        boutiques = data.getJSONArray("boutiques");
    }

    /** Listens on localhost:PORT, which my_site_url names, and becomes the JVM's http proxy. */
    public SiteStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/update.php", post(body -> after(boutiques, body.getInt("id") - 1)));
        server.createContext("/recuperer_produits.php", post(body -> after(categories, body.getInt("id"))));
        server.createContext("/saveemp.php", post(this::saveEmplacement));
        server.createContext("/produits_add.php", post(this::addProduit));
        server.createContext("/maps/api/geocode/json", exchange -> answer(exchange, geocode(exchange.getRequestURI().getQuery())));
        server.start();
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(PORT));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized JSONArray boutiques() {
        return boutiques;
    }

    private interface Action {
        String run(JSONObject body) throws JSONException;
    }

    private HttpHandler post(Action action) {
        return exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String reply;
            synchronized (this) {
                try {
                    reply = action.run(new JSONObject(body));
                } catch (JSONException e) {
                    exchange.sendResponseHeaders(400, -1);
                    exchange.close();
                    return;
                }
            }
            answer(exchange, reply);
        };
    }

    private static void answer(HttpExchange exchange, String reply) throws IOException {
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        // No connection outlives the exchange, so none is left to a stopped stand-in.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** {"results": [...]} with the entries after index last. */
    private static String after(JSONArray all, int last) throws JSONException {
        JSONArray results = new JSONArray();
        for (int i = Math.max(last + 1, 0); i < all.length(); i++) {
            results.put(all.get(i));
        }
        return new JSONObject().put("results", results).toString();
    }

    private String saveEmplacement(JSONObject body) throws JSONException {
        JSONObject boutique = new JSONObject();
        boutique.put("categorie", body.getString("categorie"));
        boutique.put("nom", body.getString("nom"));
        boutique.put("tel", body.getString("tel"));
        boutique.put("email", orNull(body, "email"));
        boutique.put("quartier", orNull(body, "sublocality"));
        boutique.put("ville", orNull(body, "locality"));
        boutique.put("pays", orNull(body, "country"));
        boutique.put("location", body.getString("location"));
        boutiques.put(boutique);
        return "Merci ! " + boutique.getString("nom") + " est enregistré(e) et visible de tous.";
    }

    /** A part the phone left out is kept as null, which the phone reads back as "null". */
    private static Object orNull(JSONObject body, String key) {
        return body.has(key) ? body.opt(key) : JSONObject.NULL;
    }

    private String addProduit(JSONObject body) throws JSONException {
        categories.put(new JSONArray().put(body.getString("categorie")).put(body.getString("produit")));
        return "Merci ! Votre suggestion « " + body.getString("categorie") + " » est enregistrée.";
    }

    /** The nearest place of the table, in the shape of Google's answer. */
    private String geocode(String query) {
        // Unlike Google's reverse geocoding, which can return several results, each with
        // formatted_address, geometry and place_id, this answers with at most one result that
        // holds only address_components; it is the table place nearest to latlng, measured on a
        // flat grid with longitude scaled by the cosine of the latitude, and an API key or any
        // other parameter in the query is ignored.
        try {
            String latlng = query.replaceAll(".*latlng=([^&]*).*", "$1");
            double latitude = Double.parseDouble(latlng.split(",")[0]);
            double longitude = Double.parseDouble(latlng.split(",")[1]);
            JSONObject nearest = null;
            double best = Double.MAX_VALUE;
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                double dLat = place.getDouble("latitude") - latitude;
                double dLng = (place.getDouble("longitude") - longitude) * Math.cos(Math.toRadians(latitude));
                if (dLat * dLat + dLng * dLng < best) {
                    best = dLat * dLat + dLng * dLng;
                    nearest = place;
                }
            }
            // This gives ZERO_RESULTS only when the places table is empty, since any point has a
            // nearest place; Google can also give it for a point it cannot name.
            if (nearest == null) {
                return new JSONObject().put("status", "ZERO_RESULTS").put("results", new JSONArray()).toString();
            }
            JSONArray components = new JSONArray();
            component(components, nearest, "quartier", "political", "sublocality", "sublocality_level_1");
            component(components, nearest, "ville", "locality", "political");
            component(components, nearest, "pays", "country", "political");
            JSONObject result = new JSONObject().put("address_components", components);
            return new JSONObject().put("status", "OK").put("results", new JSONArray().put(result)).toString();
        } catch (JSONException | RuntimeException e) {
            return "{\"status\":\"INVALID_REQUEST\",\"results\":[]}";
        }
    }

    private static void component(JSONArray components, JSONObject place, String key, String... types) throws JSONException {
        if (!place.isNull(key)) {
            // short_name repeats long_name here, whereas Google gives a country its two-letter
            // code as short_name.
            components.put(new JSONObject().put("long_name", place.getString(key))
                    .put("short_name", place.getString(key)).put("types", new JSONArray(Arrays.asList(types))));
        }
    }
}
