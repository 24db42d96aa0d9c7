/*
 * Drives the key list's hand-entry button under Robolectric and checks what the exam-code dialog
 * does with the code typed. enter() taps the button on the list, answers the dialog it starts with
 * a typed code and a confirm tap, and returns that dialog so its alerts, result and finishing
 * state can be checked. CurrentTest.open has to run before the list activity is set up, because it
 * decides which test and form the list and dialog work on.
 */
package ml.vnedu.exscanner.Dialog;

import static ml.vnedu.exscanner.testing.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import ml.vnedu.exscanner.KeyDapAn.DapanActivity;
import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.testing.CurrentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ContestItem;
import unnamed.DetailDatabase;

/** The hand-entry button of the key list and the exam-code dialog it opens. */
@RunWith(RobolectricTestRunner.class)
public class Custom_Dialog_KeyTest {

    /** Taps the list's hand-entry button, types code in the dialog and confirms. */
    private static Custom_Dialog_Key enter(DapanActivity list, String code) {
        // The button starts the dialog; answer() then runs the lambda on the started dialog before
        // handing it back.
        click(list, R.id.hand_key_button);
        return answer(list, Custom_Dialog_Key.class, d -> {
            type(d, R.id.made, code);
            click(d, R.id.m_btn_key);
        });
    }

    @Test
    public void aCodeShorterThanTheFormsLengthShowsTheErrorDialog() {
        CurrentTest.open("EFZ40", 7, 4, 0);
        Custom_Dialog_Key dialog = enter(Robolectric.setupActivity(DapanActivity.class), "12");
        // On the EFZ40 form "12" is too short, so the dialog stays open behind the error alert
        // instead of finishing.
        assertEquals(dialog.getString(R.string.key), alertMessage());
        assertFalse(dialog.isFinishing());
        clickAlert(Dialog.BUTTON_NEGATIVE);
        assertNull(alertMessage());

        // The field keeps only its first three characters, so typing "12345" leaves "123", which
        // is long enough to pass.
        type(dialog, R.id.made, "12345");
        assertEquals("123", ((TextView) dialog.findViewById(R.id.made)).getText().toString());
        click(dialog, R.id.m_btn_key);
        assertTrue(dialog.isFinishing());
        // Here the dialog hands the code back to its caller as RESULT_OK extras, "made" and a key
        // of Z's, and does not write a row itself.
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        Intent result = shadowOf(dialog).getResultIntent();
        assertEquals("123 ZZZZ", result.getStringExtra("made") + " " + result.getStringExtra("key"));
    }

    @Test
    public void aNewCodeIsSavedAsABlankKeyAndAnExistingCodeIsRefused() {
        // On WFZ40, "12" is accepted, so the required length depends on the form; the row inserted
        // with last argument 3 sits outside test 7.
        DetailDatabase keys = CurrentTest.open("WFZ40", 7, 4, 0);
        keys.insert(4, "99", "ABCD", "HAND", 3);
        DapanActivity list = Robolectric.setupActivity(DapanActivity.class);
        assertTrue(enter(list, "12").isFinishing());
        assertEquals(1, keys.getKeys(7).size());
        ContestItem saved = keys.getKeys(7).get(0);
        // The new row takes id 5, one past the existing id 4, with a key of Z's and the path
        // ByHand.
        assertEquals("5 12 ZZZZ ByHand", saved.id + " " + saved.made + " " + saved.key + " " + saved.path);
        // The list shows only test 7's keys, so the pre-inserted "99" row is absent.
        assertEquals("[12]", rows(list.recyclerView, R.id.key_row_made).toString());

        // Entering the same code again brings the no_key_scanned toast and leaves the row count at
        // one.
        enter(list, "12");
        assertEquals(list.getString(R.string.no_key_scanned), lastToast());
        assertEquals(1, keys.getKeys(7).size());
    }
}
