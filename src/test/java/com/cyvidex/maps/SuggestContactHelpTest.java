package com.cyvidex.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvidex.maps.main.AideActivity;
import com.cyvidex.maps.main.AjouterBoutique;
import com.cyvidex.maps.main.AjouterCategorieActivity;
import com.cyvidex.maps.main.MainActivity;
import com.cyvidex.maps.main.NousContacterActivity;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Suggesting a category and product, contact, help. */
public class SuggestContactHelpTest extends AppTest {

    private AjouterCategorieActivity openSuggestion() {
        AjouterBoutique form = Robolectric.buildActivity(AjouterBoutique.class).setup().get();
        form.findViewById(R.id.ajouter_boutique_tv_cat_non_listee).performClick();
        form.findViewById(R.id.ajouter_boutique_tv_en_suggerer_ici).performClick();
        Intent intent = shadowOf(form).getNextStartedActivity();
        return Robolectric.buildActivity(AjouterCategorieActivity.class, intent).setup().get();
    }

    /** Returns the latest dialog shown by the click: the progress one when the suggestion is sent. */
    private Dialog send(AjouterCategorieActivity activity, String categorie, String produit) {
        ((EditText) activity.findViewById(R.id.categorie_name_et)).setText(categorie);
        ((EditText) activity.findViewById(R.id.produit_name_et)).setText(produit);
        activity.findViewById(R.id.valider_ajouter_produit_btn).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private Dialog suggest(AjouterCategorieActivity activity, String categorie, String produit) throws Exception {
        Dialog progress = send(activity, categorie, produit);
        settle();
        return progress;
    }

    private static void assertMailto(Activity activity) {
        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void aSuggestionReachesTheSiteAndTheNextSync() throws Exception {
        AjouterCategorieActivity activity = openSuggestion();
        assertFalse(suggest(activity, "Couture", "pagne").isShowing());
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.title_categorie_add_succes), dialog.getTitle().toString());
        assertTrue(dialog.getMessage().toString().contains("Couture"));

        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getString(MainActivity.KEY_LISTE_DES_PRODUITS, "").contains("pagne"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getString(MainActivity.KEY_LISTE_DES_CATEGORIES, "").contains("Couture"));
    }

    @Test
    public void aSuggestionNeedsBothFieldsAndTellsWhenTheSiteIsDown() throws Exception {
        AjouterCategorieActivity activity = openSuggestion();
        suggest(activity, "Couture", "  ");
        assertEquals("Veuillez remplir les deux champs ci-dessus d'abord", ShadowToast.getTextOfLatestToast());
        // Nothing was posted: the latest dialog is still AjouterBoutique's wait for a fix.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

        site.stop();
        suggest(activity, "Couture", "pagne");
        assertEquals(activity.getString(R.string.dialog_title_oops),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aSuggestionSentBeforeARotationAnswersOnTheNewScreen() throws Exception {
        ActivityController<AjouterCategorieActivity> controller = Robolectric.buildActivity(AjouterCategorieActivity.class).setup();
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        Dialog progress = send(controller.get(), "Couture", "pagne");
        controller.recreate();
        hold.countDown();
        settle();
        assertFalse(progress.isShowing());
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertSame(controller.get(), ((ContextWrapper) result.getContext()).getBaseContext());
        assertEquals(controller.get().getString(R.string.title_categorie_add_succes), shadowOf(result).getTitle().toString());
    }

    @Test
    public void eachContactButtonOffersAMailToTheSite() {
        assertMailto(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertMailto(Robolectric.buildActivity(NousContacterActivity.class).setup().get());
        assertMailto(openSuggestion());
    }

    @Test
    public void helpExplainsTheTabsAddingAndSuggesting() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_aide);
        Intent intent = shadowOf(main).getNextStartedActivity();
        AideActivity aide = Robolectric.buildActivity(AideActivity.class, intent).setup().get();
        String texte = ((TextView) aide.findViewById(R.id.aide_texte)).getText().toString();
        assertTrue(texte.contains("Ma localité"));
        assertTrue(texte.contains("Ajouter un coin"));
        assertTrue(texte.contains("en suggérer ici"));
    }
}
