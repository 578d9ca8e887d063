package com.cyvidex.maps.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Headless fragment kept across configuration changes while a suggestion is sent. Its host,
 * AjouterCategorieActivity, receives AjouterCategorieTask's progress and result.
 */
public class AjouterCategorieFragment extends Fragment {

    public interface CategorieTaskCallbacks {
        void onPreExecute();
        void onPostExecute(Integer resultCode, int errorID, String receivedString);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
}
