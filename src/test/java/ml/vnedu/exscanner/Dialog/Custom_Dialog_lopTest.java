/*
 * Checks the class list's add dialog: a name of spaces keeps the dialog open behind an error
 * alert, and the cancel button closes it without storing anything in LopActivity.lopDao. The list
 * comes from the shared start() helper, and each add opens a fresh dialog through the add button.
 */
package ml.vnedu.exscanner.Dialog;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static ml.vnedu.exscanner.testing.Classes.*;
import static ml.vnedu.exscanner.testing.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.SMajor.LopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Custom_Dialog_lopTest {

    @Test
    public void anEmptyNameShowsTheErrorAndCancelAddsNothing() {
        LopActivity lop = start();
        click(lop, R.id.btn_add_lop);
        Custom_Dialog_lop dialog = answer(lop, Custom_Dialog_lop.class, d -> {
            // Three spaces count as an empty name, so they trigger the same error as a blank
            // field.
            type(d, R.id.tenlop, "   ");
            click(d, R.id.m_btn_lop);
        });
        assertFalse(dialog.isFinishing());
        assertEquals(dialog.getString(R.string.sv), alertMessage());
        clickAlert(BUTTON_NEGATIVE);
        assertNull(alertMessage());

        click(lop, R.id.btn_add_lop);
        // k_btn_lop is the cancel button; the dialog finishes, and the empty class list shows
        // nothing was added by either attempt.
        assertTrue(answer(lop, Custom_Dialog_lop.class, d -> click(d, R.id.k_btn_lop)).isFinishing());
        assertTrue(LopActivity.lopDao.getAllLops().isEmpty());
    }
}
