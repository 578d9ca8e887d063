package com.cyvidex.maps.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cyvidex.maps.DbManager.BoutiqueDAO;
import com.cyvidex.maps.R;
import com.cyvidex.maps.monviewpager.ViewPagerAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Hosts the three-tab pager and the contact button, and starts the background data updates.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Name of a marker file in the app data directory. Only its existence matters, to firstTime.
     */
    private String SAVE_TRUE_IF_FIRST_TIME = "fichier.map";
    private File file;
    private BoutiqueDAO boutiqueDAO;
    private UpdatingTask updatingTask;


    public final static String DEFAULT_SPINNER_LIST_VALUE = "Vide ; veuillez relancer l'application";
    public static final String KEY_LISTE_DES_CATEGORIES = "categories";
    public static final String KEY_LISTE_DES_PRODUITS = "produits";


    /**
     * Shared by the snackbar action. It opens a mail app through ACTION_VIEW on a mailto URI.
     */
    public View.OnClickListener emailSendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:contact@boutiques.example"));
            startActivity(emailIntent);

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        //Gerer notre ViewPager mais surtout le FragmentManager
        FragmentManager fm = getSupportFragmentManager();
        // Title order must match the adapter's pages 0 to 2, because setCurrentItem(2) below opens
        // on the third one.
        ArrayList<String> mesTitres = new ArrayList<String>(Arrays.asList("Mes Coins", "Mes Produits", "Ma localit\u00e9"));
        final ViewPager monViewPager = (ViewPager) findViewById(R.id.leViewPager);
        ViewPagerAdapter mViewPagerAdapter = new ViewPagerAdapter(this, fm, mesTitres);
        monViewPager.setAdapter(mViewPagerAdapter);

        //Régler notre Toolbar/Titre

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setSubtitle("Example Labs");



        //Notre TableLayout qui doit etre mis en relation avec notre adapter,
        //permettant ainsi de suivre les mouvements lorsque l'on swipe
        TabLayout tabLayout = (TabLayout) findViewById(R.id.maTableLayout_1);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Passing true keeps the tabs refreshed when the adapter's content changes.
        tabLayout.setupWithViewPager(monViewPager, true);

        //On choisit quelle page est visible lors du lancement de l'appli (de 0 a 2)
        //Quand on choisit 2 (troisieme fragment ), cela signifie qu'au lancement de l'appli, c'est le troisieme fragment qui est visible
        monViewPager.setCurrentItem(2);

        //Réglage du bouton action
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "contactez-nous \u00e0 : contact@boutiques.example", Snackbar.LENGTH_LONG)
                        .setAction("===>", emailSendListener)
                        .show();

            }
        });


        // file is only assigned here, so firstTime must not run before onCreate.
        String fileEntireName = getApplicationInfo().dataDir + "/" + SAVE_TRUE_IF_FIRST_TIME;
        file = new File(fileEntireName);


        // Opened here and closed in onDestroy, so the connection lives as long as the activity.
        boutiqueDAO = new BoutiqueDAO(this);
        boutiqueDAO.open();

        CheckIfUpdated updateChecker = new CheckIfUpdated(this);
        updateChecker.execute("notImportantString");


    }

    @Override
    protected void onResume() {
        super.onResume();


        /*
        * Recuperation de l'adresse de mon site où j'importe les donnees dans la base de donnees sur le serveur
        * grace aux donnees entrees par les utilisateurs sur leur Smartphone
        * */
        String mySiteUrl = getResources().getString(R.string.my_site_url);

        // An AsyncTask runs only once, so a new instance is needed on every resume. The refresh
        // therefore also runs when returning from other screens.
        updatingTask = new UpdatingTask(this);
        updatingTask.execute(mySiteUrl);

    }

    /**
     * Check si c'est la première fois qu'on lance l'application.
     * Afin de décider de l'action à prendre
     * @return true si c'est le premier lancement
     */
    public boolean firstTime(){
        Boolean firstTime;
        // The first call creates the marker, so later calls return false. If createNewFile fails,
        // the next call reports a first launch again.
        if (file.exists()){
             firstTime = false;
        } else {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            firstTime = true;
        }


        return firstTime;
    }

    @Override
    protected void onDestroy() {
        // Releases the database opened in onCreate.
        boutiqueDAO.close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mon_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        Intent monIntent = new Intent();

        // Two menu ids open the same AjouterBoutique screen. Returning true marks every item as
        // handled, including ids not listed.
        switch (id){
            case R.id.menu_aide :
                monIntent = new Intent(this, AideActivity.class);
                startActivity(monIntent);
                break;
            case R.id.menu_ajouter_emplacements :
                monIntent = new Intent(this, AjouterBoutique.class);
                startActivity(monIntent);
                break;
            case R.id.menu_nous_contacter :
                monIntent = new Intent(this, NousContacterActivity.class);
                startActivity(monIntent);
                break;
            case R.id.menu_ajouter_emplacements_1 :
                monIntent = new Intent(this, AjouterBoutique.class);
                startActivity(monIntent);
                break;
        }

        return true;
    }
}
