/*
 * Drives the add-a-shop flow through Robolectric. MainActivity is set up and settled, the form is
 * opened from its menu, filled and submitted, and Item1Purchasing is built from the intent the
 * form started. The static BillingClient.setPaid switch decides whether that purchase succeeds.
 * The tests then check the site's shop list, the dialogs and toasts, and the local database after
 * a later sync, as well as the permission request and its rationale.
 */
package com.cyvidex.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.billingclient.api.BillingClient;
import com.cyvidex.maps.DbManager.BoutiqueDAO;
import com.cyvidex.maps.inappbilling.Item1Purchasing;
import com.cyvidex.maps.main.AjouterBoutique;
import com.cyvidex.maps.main.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The add-a-shop form, the purchase of item 1 and the post to the site. */
public class AjouterBoutiqueTest extends AppTest {

    private ActivityController<MainActivity> main;
    private AjouterBoutique form;

    @After
    public void unpaid() {
        // The paid flag is static, so it is reset after each test; otherwise one paid test would
        // make later purchases succeed.
        BillingClient.setPaid(false);
    }

    /** Syncs the categories, then opens the form from the menu. */
    private void openForm(boolean located) throws Exception {
        // Placed before setup so that MainActivity starts with location permission and a last
        // known GPS fix.
        if (located) {
            locateAt(6.3640, 2.4545);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets MainActivity's background tasks finish before its menu is used.
        settle();
        shadowOf(main.get()).clickMenuItem(R.id.menu_ajouter_emplacements);
        // The form is built from the intent that the menu click started.
        form = Robolectric.buildActivity(AjouterBoutique.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        if (located) {
            LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
            // Delivers the same fix to any location listeners the form registered.
            shadowOf(locationManager).simulateLocation(locateAt(6.3640, 2.4545));
        }
        // Runs the main-thread work that the delivered fix queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fill(String nom, String tel, String categorie) {
        ((EditText) form.findViewById(R.id.ajouter_boutique_et_nom_boutique)).setText(nom);
        ((EditText) form.findViewById(R.id.ajouter_boutique_et_tel_boutique)).setText(tel);
        Spinner spinner = form.findViewById(R.id.ajouter_boutique_sp_categorie_boutique);
        // Selects the entry equal to the category text. If none matches, the selection stays as it
        // was.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(categorie)) {
                spinner.setSelection(i);
            }
        }
        // Idling before the click lets selection callbacks run first. Idling after it runs what
        // the click posted, such as a started activity or a dialog.
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.ajouter_boutique_btn_ajouter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Item1Purchasing purchase() throws Exception {
        // Submitting a valid form must start Item1Purchasing with the chosen category among its
        // extras.
        Intent intent = shadowOf(form).getNextStartedActivity();
        assertEquals(Item1Purchasing.class.getName(), intent.getComponent().getClassName());
        assertEquals("Quincaillerie", intent.getStringExtra("catégorie"));
        Item1Purchasing purchasing = Robolectric.buildActivity(Item1Purchasing.class, intent).setup().get();
        // Lets the billing callbacks and any task the purchase started finish.
        settle();
        return purchasing;
    }

    @Test
    public void aPaidShopReachesTheSiteAndTheNextSync() throws Exception {
        openForm(true);
        fill("Quincaillerie du Port", "+229 21 33 11 22", "Quincaillerie");
        // Set after the form is submitted but before Item1Purchasing is built, because its billing
        // setup runs when it is created.
        BillingClient.setPaid(true);
        // isFinishing shows that onPurchasesUpdated reached finish.
        assertTrue(purchase().isFinishing());

        // The site holds four shops before the post (the unpaid test checks length 4), so the new
        // shop is the fifth one, at index 4.
        JSONObject saved = site.boutiques().getJSONObject(4);
        assertEquals("Quincaillerie du Port", saved.getString("nom"));
        // The saved quartier and latitude show that the form sent the position it was given along
        // with the shop.
        assertEquals("Akpakpa", saved.getString("quartier"));
        assertEquals(6.3640, new JSONObject(saved.getString("location")).getDouble("latitude"), 1e-9);
        // After the post, a dialog titled with the category confirms the addition and names the
        // shop.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quincaillerie ajouté(e)", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Quincaillerie du Port"));

        // Pausing and resuming MainActivity starts another sync, after which the local database
        // must hold exactly this one shop for the category.
        main.pause().resume();
        settle();
        BoutiqueDAO dao = new BoutiqueDAO(form);
        dao.open();
        assertEquals(1, dao.selectionnerParCategorie("Quincaillerie").getCount());
    }

    @Test
    public void anUnpaidPurchaseStopsThereAndPostsNothing() throws Exception {
        openForm(true);
        fill("Quincaillerie du Port", "+229 21 33 11 22", "Quincaillerie");
        // Without setPaid(true) the purchase fails, ends with the not-bought toast, and finishes.
        assertTrue(purchase().isFinishing());
        assertEquals(form.getString(R.string.achat_non_effectue), ShadowToast.getTextOfLatestToast());
        // Still four shops, so nothing was posted.
        assertEquals(4, site.boutiques().length());
    }

    @Test
    public void theFormAsksForThePermissionAndNeedsAFixAndEveryRequiredField() throws Exception {
        openForm(false);
        // No permission was granted here, so the form asks for ACCESS_FINE_LOCATION with request
        // code 490.
        assertEquals(490, shadowOf(form).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(form).getLastRequestedPermission().requestedPermissions[0]);

        fill("Quincaillerie du Port", "+229 21 33 11 22", "Quincaillerie");
        // Submitting without a fix shows the provider-disabled toast instead of starting the
        // purchase.
        assertEquals(form.getString(R.string.provider_disabled_dialog_message), ShadowToast.getTextOfLatestToast());

        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Calls the callback as the system would after a grant; 0 is PERMISSION_GRANTED.
        form.onRequestPermissionsResult(490, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(locateAt(6.3640, 2.4545));
        shadowOf(Looper.getMainLooper()).idle();
        // A phone made only of a space counts as missing, so the required-fields dialog appears.
        fill("Quincaillerie du Port", " ", "Quincaillerie");
        assertEquals(form.getString(R.string.dialog_title_obligatoires),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void theRationaleShowsBeforeThePermissionRequest() throws Exception {
        // Only created, so that the rationale flag is set before start and resume run the
        // permission check.
        ActivityController<AjouterBoutique> controller = Robolectric.buildActivity(AjouterBoutique.class).create();
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        controller.start().resume();
        settle();
        assertEquals(controller.get().getString(R.string.shoulRequestPermission_dialog_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The rationale dialog leaves the form open.
        assertFalse(controller.get().isFinishing());
    }
}
