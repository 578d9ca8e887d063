package com.cyvidex.maps;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvidex.maps.main.MainActivity;
import com.cyvidex.maps.monviewpager.MonFragment2;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as its launcher does, against the stand-in site, on a phone located in Cotonou,
 * and prints its first screen. Kept out of the normal test run: see the README.
 */
public class FirstScreen extends AppTest {

    @Test
    public void show() throws Exception {
        locateAt(6.3600, 2.3915);
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        MainActivity activity = (MainActivity) Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(MainActivity.class), launcher).setup().get();
        settle();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("\n" + toolbar.getTitle() + " — " + toolbar.getSubtitle());
        TabLayout tabs = activity.findViewById(R.id.maTableLayout_1);
        int current = ((ViewPager) activity.findViewById(R.id.leViewPager)).getCurrentItem();
        StringBuilder titles = new StringBuilder("Onglets :");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            String title = tabs.getTabAt(i).getText().toString();
            titles.append(" ").append(i == current ? "[" + title + "]" : title);
        }
        System.out.println(titles);

        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MonFragment2) {
                View page = fragment.getView();
                System.out.println(((TextView) page.findViewById(R.id.acceuilMonQuartier)).getText());
                ListView list = page.findViewById(R.id.coinsQuartier);
                if (list.getVisibility() != View.VISIBLE) {
                    System.out.println(((TextView) page.findViewById(R.id.aucun_coin)).getText());
                }
                for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
                    View row = list.getAdapter().getView(i, null, list);
                    StringBuilder line = new StringBuilder("  -");
                    for (int id : new int[]{R.id.categorie_boutique, R.id.nom_boutique, R.id.tel_boutique, R.id.localité_boutique, R.id.distance_boutique}) {
                        line.append(" | ").append(((TextView) row.findViewById(id)).getText());
                    }
                    System.out.println(line);
                }
            }
        }
        System.out.println();
    }
}
