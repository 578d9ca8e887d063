package com.cyvidex.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvidex.maps.DbManager.BoutiqueDAO;
import com.cyvidex.maps.locations.MapsActivity;
import com.cyvidex.maps.main.MainActivity;
import com.cyvidex.maps.monviewpager.MonFragment0;
import com.cyvidex.maps.monviewpager.MonFragment1;
import com.cyvidex.maps.monviewpager.MonFragment2;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The three tabs and a shop on the map. */
public class BrowseTest extends AppTest {

    private MainActivity activity;

    private void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    private View page(Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private View showTab(int position, Class<? extends Fragment> type) {
        ((ViewPager) activity.findViewById(R.id.leViewPager)).setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        return page(type);
    }

    private static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void choose(View page, String item) {
        Spinner spinner = page.findViewById(R.id.endroits_spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(item)) {
                spinner.setSelection(i);
            }
        }
        page.findViewById(R.id.valider).performClick();
    }

    private Intent tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        return shadowOf(activity).getNextStartedActivity();
    }

    private void relocateAndRefresh(double latitude, double longitude) throws Exception {
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(locateAt(latitude, longitude));
        shadowOf(Looper.getMainLooper()).idle();
        page(MonFragment2.class).findViewById(R.id.btn_actualiser).performClick();
        settle();
    }

    @Test
    public void maLocaliteListsMyQuartierNearestFirstAndATapShowsTheMap() throws Exception {
        locateAt(6.3600, 2.3915);
        start();
        ListView list = page(MonFragment2.class).findViewById(R.id.coinsQuartier);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Boulangerie de l'Aéroport", row(list, 0, R.id.nom_boutique));
        assertEquals("Boulangerie", row(list, 0, R.id.categorie_boutique));
        assertEquals("Cadjèhoun", row(list, 0, R.id.localité_boutique));
        assertTrue(row(list, 0, R.id.distance_boutique).endsWith(" m"));
        assertEquals("Pharmacie du Stade", row(list, 1, R.id.nom_boutique));

        Intent intent = tap(list, 1);
        assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        assertEquals(2, map[0].markers.size());
        assertEquals("Pharmacie du Stade", map[0].markers.get(1).getTitle());
        assertEquals("Pharmacie", map[0].markers.get(1).getSnippet());
        assertEquals(6.3680, map[0].camera.target.latitude, 1e-9);
        assertEquals(6.3600, map[0].markers.get(0).getPosition().latitude, 1e-9);
    }

    @Test
    public void maLocaliteFallsBackFromQuartierToVilleToPays() throws Exception {
        locateAt(6.3600, 2.3915);
        start();
        ListView list = page(MonFragment2.class).findViewById(R.id.coinsQuartier);

        relocateAndRefresh(6.4970, 2.6280);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Porto-Novo", row(list, 0, R.id.localité_boutique));

        relocateAndRefresh(9.3000, 2.3100);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Chez Maman Rose", row(list, 0, R.id.nom_boutique));

        relocateAndRefresh(6.1300, 1.2200);
        TextView aucun = page(MonFragment2.class).findViewById(R.id.aucun_coin);
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(aucun.getText().toString().startsWith("Aucun coin trouvé dans Bè"));
    }

    @Test
    public void maLocaliteWithTheSiteDownShowsTheConnectionDialog() throws Exception {
        locateAt(6.3600, 2.3915);
        start();
        site.stop();
        relocateAndRefresh(6.3600, 2.3915);
        assertEquals(activity.getString(R.string.dialog_connexion_failed_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void maLocaliteRefreshesFromANetworkFixWhenGpsHasNone() throws Exception {
        Location fix = locateAt(6.3600, 2.3915);
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        start();
        page(MonFragment2.class).findViewById(R.id.btn_actualiser).performClick();
        settle();
        assertFalse(ShadowToast.showedToast("Assurez-vous que la localisation est activée."));
        assertEquals(2, ((ListView) page(MonFragment2.class).findViewById(R.id.coinsQuartier)).getAdapter().getCount());
    }

    @Test
    public void mesCoinsListsACategoryNearestFirstAndATapShowsTheMap() throws Exception {
        locateAt(6.3600, 2.3915);
        start();
        relocateAndRefresh(6.3600, 2.4500);
        View page = showTab(0, MonFragment0.class);
        choose(page, "Pharmacie");
        ListView list = page.findViewById(R.id.coinsRetrouves);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Pharmacie Akpakpa", row(list, 0, R.id.nom_boutique));

        Intent intent = tap(list, 0);
        assertEquals("Pharmacie Akpakpa", intent.getStringExtra(MonFragment0.INTENT_KEY_SELECTED_ITEM_NAME));
        assertTrue(intent.getStringExtra(MonFragment0.INTENT_KEY_USER_CURRENT_LOCATION).contains("2.45"));
    }

    @Test
    public void mesCoinsWithoutALocationShowsAToastOnTapAndSaysWhenACategoryIsEmpty() throws Exception {
        start();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.provider_disabled_dialog_message)));
        View page = showTab(0, MonFragment0.class);
        choose(page, "Restaurant");
        ListView list = page.findViewById(R.id.coinsRetrouves);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Porto-Novo", row(list, 0, R.id.localité_boutique));
        assertEquals("", row(list, 0, R.id.distance_boutique));
        assertNull(tap(list, 0));
        assertEquals(activity.getString(R.string.toast_connexion_ou_location_invalide), ShadowToast.getTextOfLatestToast());

        choose(page, "Quincaillerie");
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(((TextView) page.findViewById(R.id.resultat_vide)).getText().toString().startsWith("Aucun(e) Quincaillerie trouvé(e)"));
    }

    @Test
    public void mesProduitsListsTheCategoriesOfAProduct() throws Exception {
        start();
        View page = showTab(1, MonFragment1.class);
        choose(page, "croissant");
        ListView list = page.findViewById(R.id.coinsRetrouves);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Boulangerie", list.getAdapter().getItem(0));
    }

    @Test
    public void mesProduitsWithNothingSyncedShowsTheEmptyState() throws Exception {
        site.stop();
        start();
        View page = showTab(1, MonFragment1.class);
        choose(page, "Vide ; veuillez relancer l'application");
        assertEquals(View.GONE, page.findViewById(R.id.coinsRetrouves).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.resultat_vide).getVisibility());

        assertTrue(new File(activity.getApplicationInfo().dataDir, "produits.json").delete());
        choose(page, "Vide ; veuillez relancer l'application");
        assertEquals(View.VISIBLE, page.findViewById(R.id.resultat_vide).getVisibility());
    }

    @Test
    public void aRecreatedTabKeepsItsChoiceAndClosesItsOldDatabase() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
        choose(showTab(0, MonFragment0.class), "Restaurant");
        BoutiqueDAO mesCoinsDAO = MonFragment0.boutiqueDAO;
        showTab(2, MonFragment2.class);
        showTab(0, MonFragment0.class);
        assertFalse(mesCoinsDAO.getDb().isOpen());

        choose(showTab(0, MonFragment0.class), "Restaurant");
        choose(showTab(1, MonFragment1.class), "croissant");
        BoutiqueDAO mesProduitsDAO = MonFragment1.boutiqueDAO;
        controller.recreate();
        activity = controller.get();
        settle();
        assertFalse(mesProduitsDAO.getDb().isOpen());
        View page = showTab(0, MonFragment0.class);
        assertEquals("Restaurant", ((Spinner) page.findViewById(R.id.endroits_spinner)).getSelectedItem());
        assertEquals("Chez Maman Rose", row(page.findViewById(R.id.coinsRetrouves), 0, R.id.nom_boutique));
        page = showTab(1, MonFragment1.class);
        assertEquals("croissant", ((Spinner) page.findViewById(R.id.endroits_spinner)).getSelectedItem());
        assertEquals("Boulangerie", ((ListView) page.findViewById(R.id.coinsRetrouves)).getAdapter().getItem(0));
    }
}
