package com.cyvidex.maps.monviewpager;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvidex.maps.DbManager.BoutiqueDAO;
import com.cyvidex.maps.DbManager.MyCursorAdapter;
import com.cyvidex.maps.R;
import com.cyvidex.maps.locations.AddressGettingTask;
import com.cyvidex.maps.locations.MapsActivity;
import com.cyvidex.maps.main.CreateCursorResultTempTable;

import org.json.JSONObject;

/**
 * Fragment listing the coins of the user's neighborhood, sorted by distance. It listens for
 * location fixes and acts as its own TaskCallbacks, so the address lookup reports back to
 * onPostExecute here.
 */
public  class MonFragment2 extends MesFragments implements LocationListener,MesFragments.TaskCallbacks{
    //LocationListener est une interface utilisé pour etre notifié quand la localisation change
    //et quand le  provider de notre location est activdé et désactivé comme le GPS..
    //Utilisé pour recevoir les mises à jour de location. Celle-ci contient un call back pour mettre à jour notre address.

    TextView aucunCoinTextView;//Pour afficher "Aucun" lorsqu'il ne ya pas de coin
    public Button rechargerButton =null;
    private Boolean firstTime = true;//Pour voir si l'utilisateur ouvre l'appli pour la 1ère fois ou pas.
    public TextView monQuartierTextView;
    public ListView monQuartierCoins;
    public Cursor c=null;
    private ProgressDialog progressDialog= null;
    public AddressGettingTask addressGettingTask;

   public Location location;

    //LocationManager: Fournit l'acès aux  services de localisation du systeme.
    //Pour pouvoir obtenir les mises à jour périodique de la localisation via son fournisseur
    //ou pour satisfaire les alertes d'approche d'une location donnée( GPS, wifi , CellID...)
    public  LocationManager locationManager;
    public String currentUserLocationJsonString;
    public TaskCallbacks myCallbacks;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
        setRetainInstance() pour que le fragment ne soit pas DETRUIT lorsqu'il ya
        changement de configuration, par exemple: changement de l'orientation
         */
        setRetainInstance(true);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor= preferences.edit();

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Instancier AddressGettingTask pour obetnir l'adresse correspondante à la location..
        addressGettingTask =  new AddressGettingTask(getActivity(), myCallbacks);
        // getMyLocation also assigns the field and registers this fragment for updates. It
        // returns null without both location permissions, or when neither provider has a last
        // known fix, and the toast below then shows.
        location = getMyLocation();//Je la récupere normalement à la premiere idée

        if(location !=null) {
            // firstTime limits the automatic lookup to one per retained instance. Later lookups
            // come from the refresh button, which builds a new task.
            if (firstTime) {
               // Kept for the item click, which passes it to MapsActivity as the user's position.
               currentUserLocationJsonString = convertLocationToJSON(location).toString();
                addressGettingTask.execute(location);
                firstTime=false;
            }
        }else {
                Toast.makeText(getActivity(),R.string.provider_disabled_dialog_message,Toast.LENGTH_SHORT).show();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_2,container, false);

        monQuartierTextView = (TextView) view.findViewById(R.id.acceuilMonQuartier);
        monQuartierCoins = (ListView) view.findViewById(R.id.coinsQuartier);
        aucunCoinTextView = (TextView) view.findViewById(R.id.aucun_coin);
        rechargerButton = (Button) view.findViewById(R.id.btn_actualiser);
       monQuartierTextView.setText(getString(R.string.acceuil_quartier));
        monQuartierTextView.setGravity(Gravity.CENTER);

        rechargerButton.setOnClickListener(myListener );
        /**
         * Si on a déjà une localisation à peche, on appelle la méthode onPostExcute
         * pour refaire le meme chose encore une fois quand l'on revient die n'importe quel endroit
         *
         */
        if(location != null){
                    // Rebuilds the list from the neighborhood values already stored in
                    // preferences, so a recreated view is filled without a new lookup.
                    onPostExecute();
        }
        //Si ce n'est pas la première utilisation
        if(savedInstanceState != null){
            if(!savedInstanceState.getBoolean("instanciated_before")){
                monQuartierCoins.setVisibility(View.GONE);
                aucunCoinTextView.setVisibility(View.GONE);
            }
        }
        return  view;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so myCallbacks is non-null when onCreate builds the first
        // task. onDetach clears it.
        this.myCallbacks = this;
    }
    public static Fragment newInstance(){

        return  new MonFragment2();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(location != null){
            // Persisted under KEY_LOCATION_ACTUELLE so the last fix outlives the pause.
            saveLocation(location);
        }
        //Si la permission a été accorddé d'accorder _chaque nouvelle
        // update à mon activité.
        if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

            // Guarded by the same two permission checks as the registrations; calling
            // LocationManager without permission throws SecurityException.
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

            // The passive provider with interval and distance 0 delivers fixes that other apps
            // request, without starting a provider itself. The GPS last known fix below then
            // replaces the field, unless GPS has none.
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, this);

            Location derniereLocationGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (derniereLocationGps != null)
                location = derniereLocationGps;

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView. The preference with the same name is set in onPostExecute and
        // reset in onDestroy.
        outState.putBoolean("instanciated_before",true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        myCallbacks = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        editor.putBoolean("instanciated_before",false);
        editor.commit();

    }

    View.OnClickListener myListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                if(location != null){
                   saveLocation(location);
                    currentUserLocationJsonString = convertLocationToJSON(location).toString();
                    // Each click gets a new task built with the current callbacks, and the JSON
                    // position is refreshed before it starts.
                    addressGettingTask = new AddressGettingTask(getActivity(), myCallbacks);
                    addressGettingTask.execute(location);
                    firstTime = false;
                }else  {
                    Toast.makeText(getActivity(),"Assurez-vous que la localisation est activée.",Toast.LENGTH_SHORT).show();
                }
        }
    };

    /*
        Appelé quand la localisation change
     **/
    @Override
    public void onLocationChanged(Location location) {

        this.location = location;
        if(location != null){
            // Only the first fix starts a lookup. Later fixes just update the field, which the
            // refresh button and the distance sort use.
            if (firstTime){
                saveLocation(location);
                currentUserLocationJsonString = convertLocationToJSON(location).toString();
                addressGettingTask.execute(location);
                firstTime=false;
            }
                    }else  {
                Toast.makeText(getActivity(),"Assurez-vous que la localisation est activée.",Toast.LENGTH_SHORT).show();
            }
            }

    /*
    Appelé quand le status du provider de localisation change
    */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /*
     Appelé quand l'utilisateur active un provider de localisation
      */
    @Override
    public void onProviderEnabled(String provider) {
    }

    /*
    Appelé quand l'utilisateur désactive un provider de localisation
     */
    @Override
    public void onProviderDisabled(String provider) {
    }


    /** A un instant T, la location récupéré peut etre déjà plus vielle, de toutes les façon on va surement l'avoir mis à jour
     * @return la location fétché
     */
    public Location getMyLocation() {

        // Returned unchanged when permission is missing.
        location = null;

        /*
         Si la permission a été accorddé
         */
        if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

            // Interval and distance 0 ask for every GPS fix. The last known GPS fix is null until
            // GPS has produced one, which is when the network provider is tried.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);



            /* Si je n'était pas connecté à l'internet, j'aurait pas été capable d'avoir ce lieu

            le téléphone peut utiliser une mixture GPS, WiFi & cellphone tower et intelligmment aller vers la
            meilleur localisation
             */

            if (location == null) {
                /*
                J'ouvre le Locmanager pour pouir écouter pour les mises à jour
                via le Network(cell-tower et WiFi).
                 Interval des mises à jour, les mettre à 0 , = Le GPS va lire le location
                aussi souvent que possible.
                 */

                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

                //Obentir la localication de cette mise à jour via networkProvider
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            }
        }
        return location;
    }

    private void saveLocation(Location location){
        JSONObject locationToSave = convertLocationToJSON(location);
        editor.putString(KEY_LOCATION_ACTUELLE,locationToSave.toString());
        // commit writes synchronously, so the value is on disk before the method returns.
        editor.commit();
    }
    @Override
    public  void onPreExecute() {

    }

    @Override
    public void onPostExecute() {
        // Runs both as the task callback and directly from onCreateView, so it must only depend on
        // values already in preferences.
        editor.putBoolean("instanciated_before",true);
        editor.commit();
        Cursor precedent = c;

        BoutiqueDAO boutiqueDAO = new BoutiqueDAO(getActivity());
        SQLiteDatabase db =  boutiqueDAO.open();
        String quartier_hack = preferences.getString(AddressGettingTask.KEY_QUARTIER_HACK,null);
        String quartier = preferences.getString(AddressGettingTask.KEY_QUARTIER,null);
        String ville = preferences.getString(AddressGettingTask.KEY_VILLE,null);
        String villeHack_1 = preferences.getString(AddressGettingTask.KEY_VILLE_HACK_1,null);
        String villeHack_2 = preferences.getString(AddressGettingTask.KEY_VILLE_HACK_2,null);
        String pays = preferences.getString(AddressGettingTask.KEY_PAYS,null);

        String localite = "votre localité";

        // Precedence is quartier, then neighborhood, then ville, ville_hack_1, ville_hack_2, and
        // last pays. The neighborhood queries still pass ville, which may be null. If every key is
        // absent, c keeps the cursor from the previous call and localite keeps its default text.
        if(quartier == null ){
            if(quartier_hack == null){
                if(ville != null){
                    c = boutiqueDAO.selectionParVille(ville);
                    localite =  ville;
                }else if(villeHack_1 != null){
                    c = boutiqueDAO.selectionParVille(villeHack_1);
                    localite =  villeHack_1;

                }else if(villeHack_2 != null){
                    c = boutiqueDAO.selectionParVille(villeHack_2);
                    localite =  villeHack_2;

                }else if(pays != null){
                    c = boutiqueDAO.selectionParPays(pays);
                    localite =  pays;
                }
            }else{
                c= boutiqueDAO.selectionParQuartier(ville,quartier_hack);
                localite =  quartier_hack;
            }
        }else {
            c= boutiqueDAO.selectionParQuartier(ville,quartier);
            localite =  quartier;
        }
        // A null or empty cursor shows the empty message instead of the list.
        if (c!= null && c.getCount()>= 1) {
            // Trier le résultat suivant la distance de l'utilisateur
            CreateCursorResultTempTable triCursor = new CreateCursorResultTempTable(db, location, c);
            // The unsorted rows are all copied to the temporary table by now.
            c.close();
            // c is replaced by the sorted cursor, so positions in the click listener match the
            // rows the adapter shows.
            c = triCursor.triParDistance();


            aucunCoinTextView.setVisibility(View.GONE);
            monQuartierCoins.setVisibility(View.VISIBLE);
            MyCursorAdapter monAdaptateurCursor = new MyCursorAdapter(getActivity(), c, true);
            monQuartierCoins.setAdapter(monAdaptateurCursor);
            monQuartierCoins.setOnItemClickListener(cursorClickListener);
        }else{
            String listeVideString = "Aucun coin trouvé dans "+localite+"\n Soyez le premier à en ajouter";
            aucunCoinTextView.setText(listeVideString);
            monQuartierCoins.setVisibility(View.GONE);
            aucunCoinTextView.setVisibility(View.VISIBLE);

        }
        // The previous results are closed once nothing shows them any more.
        if (precedent != null && precedent != c)
            precedent.close();

    }
    //When Touched
    protected AdapterView.OnItemClickListener cursorClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            //Définir le filtrage parametres lors du click

            String emplacementCategorie ;
            String emplacementJsonLocationString ;
            String emplacementName ;

            Intent mapsActivityIntent = new Intent(getActivity(), MapsActivity.class);

            // The indexes 1, 2 and 9 follow the column order of the sorted cursor: category, name
            // and stored JSON location.
            c.moveToPosition(position);
            emplacementCategorie =c.getString(1);
            emplacementJsonLocationString =c.getString(9);
            emplacementName =c.getString(2);

            // null when no lookup has run yet, since only the lookup paths set it.
            mapsActivityIntent.putExtra(MonFragment0.INTENT_KEY_USER_CURRENT_LOCATION,currentUserLocationJsonString );
            mapsActivityIntent.putExtra(MonFragment0.INTENT_KEY_SELECTED_ITEM_LOCATION,emplacementJsonLocationString );
            mapsActivityIntent.putExtra(MonFragment0.INTENT_KEY_SELECTED_ITEM_NAME,emplacementName);
            mapsActivityIntent.putExtra(MonFragment0.INTENT_KEY_SELECTED_ITEM_CATEGORIE,emplacementCategorie );

            startActivity(mapsActivityIntent);

        }
    };


}
