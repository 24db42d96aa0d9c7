package ml.vnedu.exscanner.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives screens the way the app joins them: result dialogs, row context menus, alert buttons. */
public final class Screens {
    private Screens() {
    }

    /** Lets the main looper run: lists lay out, spinners report their selection. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the screen started last (asserted to be of class type). */
    public static Intent started(Activity screen, Class<?> type) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Builds the activity the caller started for a result, lets act() fill its views and click its
     * button, and hands the result it set back to the caller if it finished. Returns it.
     */
    public static <T extends Activity> T answer(Activity caller, Class<T> type, Consumer<T> act) {
        ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull("nothing started for a result", asked);
        assertEquals(type.getName(), asked.intent.getComponent().getClassName());
        T dialog = Robolectric.buildActivity(type, asked.intent).setup().get();
        idle();
        act.accept(dialog);
        idle();
        if (dialog.isFinishing()) {
            ShadowActivity result = shadowOf(dialog);
            shadowOf(caller).receiveResult(asked.intent, result.getResultCode(), result.getResultIntent());
            idle();
        }
        return dialog;
    }

    /** Sets the text of an EditText (or any TextView) of the screen. */
    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Clicks a view of the screen and lets the looper run. */
    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** Selects the first spinner item whose text contains `label`, and lets its listener run. */
    public static void choose(Activity screen, int spinnerId, String label) {
        Spinner spinner = screen.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(spinner.getItemAtPosition(i)).contains(label)) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no spinner item " + label);
    }

    /** The texts of view `textId` in the list's rows, top to bottom. */
    public static List<String> rows(RecyclerView list, int textId) {
        idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            texts.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Taps row `position` of the list and picks `itemId` in the context menu the tap opens. */
    public static void pick(RecyclerView list, int position, int itemId) {
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == itemId) {
                shadowOf(menu).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no such menu item");
    }

    /** Clicks a button (DialogInterface.BUTTON_*) of the alert dialog shown last. */
    public static void clickAlert(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    /** The message of the alert dialog shown last, null when none is showing. */
    public static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    /** Text of the last toast. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ShadowToast.getTextOfLatestToast();
    }
}
