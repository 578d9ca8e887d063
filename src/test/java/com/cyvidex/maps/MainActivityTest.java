package com.cyvidex.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.cyvidex.maps.DbManager.BoutiqueDAO;
import com.cyvidex.maps.main.AideActivity;
import com.cyvidex.maps.main.AjouterBoutique;
import com.cyvidex.maps.main.MainActivity;
import com.cyvidex.maps.main.NousContacterActivity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The first screen, its menu, the sync with the site and the update check. */
public class MainActivityTest extends AppTest {

    private int boutiques(MainActivity activity) {
        return new BoutiqueDAO(activity).open().rawQuery(BoutiqueDAO.SELECT_ALL_DISTINCTS, null).getCount();
    }

    @Test
    public void startShowsTheTabsOnMaLocaliteAndTheMenuOpensEachScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Example Labs", toolbar.getSubtitle().toString());
        TabLayout tabs = activity.findViewById(R.id.maTableLayout_1);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Mes Coins", tabs.getTabAt(0).getText().toString());
        assertEquals("Mes Produits", tabs.getTabAt(1).getText().toString());
        assertEquals("Ma localité", tabs.getTabAt(2).getText().toString());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.leViewPager)).getCurrentItem());
        // The store page is out of reach: the update check fails quietly, with no prompt.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Menu menu = toolbar.getMenu();
        assertEquals(4, menu.size());
        int[] items = {R.id.menu_aide, R.id.menu_ajouter_emplacements, R.id.menu_ajouter_emplacements_1, R.id.menu_nous_contacter};
        Class<?>[] screens = {AideActivity.class, AjouterBoutique.class, AjouterBoutique.class, NousContacterActivity.class};
        for (int i = 0; i < items.length; i++) {
            activity.onOptionsItemSelected(menu.findItem(items[i]));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void syncStoresTheSiteShopsCategoriesAndProductsOnceAndSurvivesTheSiteDown() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        settle();

        assertEquals(4, boutiques(activity));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        assertTrue(preferences.getString(MainActivity.KEY_LISTE_DES_CATEGORIES, "").contains("Quincaillerie"));
        assertTrue(preferences.getString(MainActivity.KEY_LISTE_DES_PRODUITS, "").contains("croissant"));
        File produits = new File(activity.getApplicationInfo().dataDir, "produits.json");
        assertEquals(4, new JSONArray(new String(Files.readAllBytes(produits.toPath()), "UTF-8")).length());

        controller.pause().resume();
        settle();
        assertEquals(4, boutiques(activity));
        assertEquals(4, new JSONArray(new String(Files.readAllBytes(produits.toPath()), "UTF-8")).length());

        site.stop();
        controller.pause().resume();
        settle();
        assertEquals(4, boutiques(activity));
        assertTrue(preferences.getString(MainActivity.KEY_LISTE_DES_CATEGORIES, "").contains("Quincaillerie"));
    }
}
