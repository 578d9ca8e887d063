package com.cyvidex.maps.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Headless fragment kept across configuration changes while a suggestion is sent. It hands
 * AjouterCategorieTask's progress and result to the AjouterCategorieActivity it is attached to.
 */
public class AjouterCategorieFragment extends Fragment {

    public interface CategorieTaskCallbacks {
        void onPreExecute();
        void onPostExecute(Integer resultCode, int errorID, String receivedString);
    }

    private CategorieTaskCallbacks categorieTaskCallbacks = null;

    /**
     * Given to the task: it reaches the activity attached when the task reports, not the one that
     * started it.
     */
    final CategorieTaskCallbacks relaisCallbacks = new CategorieTaskCallbacks() {
        @Override
        public void onPreExecute() {
            if (categorieTaskCallbacks != null) {
                categorieTaskCallbacks.onPreExecute();
            }
        }

        @Override
        public void onPostExecute(Integer resultCode, int errorID, String receivedString) {
            if (categorieTaskCallbacks != null) {
                categorieTaskCallbacks.onPostExecute(resultCode, errorID, receivedString);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        categorieTaskCallbacks = (CategorieTaskCallbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        categorieTaskCallbacks = null;
    }
}
