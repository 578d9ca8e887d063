package com.cyvidex.maps.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cyvidex.maps.R;

import org.json.JSONObject;

/**
 * Headless fragment that AjouterBoutique adds before the purchase. It runs AjouterEmplacementTask
 * once item 1 is bought and hands its progress and result to the activity it is attached to.
 */
public class AjouterEmplacementFragment extends Fragment {

    public interface TaskCallbacks {
        void onPreExecute();
        void onPostExecute(Integer succesOrFailure, int errorNature, String receivedMessage);
    }

    /**
     * The attached activity; static so that Item1Purchasing, another screen, can start the task.
     */
    private static TaskCallbacks taskCallbacks = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        taskCallbacks = (TaskCallbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        taskCallbacks = null;
    }

    /**
     * Posts the shop to my_site_url + saveemp.php.
     */
    public static void ajouterEmplacement(Context context, String categorie, String nom, String tel,
                                          String email, JSONObject jsonLocation) {
        new AjouterEmplacementTask(context, taskCallbacks, categorie, nom, tel, email, jsonLocation)
                .execute(context.getString(R.string.my_site_url));
    }
}
