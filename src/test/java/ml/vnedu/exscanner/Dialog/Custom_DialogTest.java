/*
 * Checks the new-test dialog opened from MainActivity: choosing a form fills in that form's
 * question count. OK with a count of 41, 0 or empty keeps the dialog open behind the ques alert.
 * Cancel then closes it, and itemDatabase stores no exam.
 */
package ml.vnedu.exscanner.Dialog;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static ml.vnedu.exscanner.testing.Classes.*;
import static ml.vnedu.exscanner.testing.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.SMajor.LopActivity;
import ml.vnedu.exscanner.SMajor.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Custom_DialogTest {

    @Test
    public void theFormSetsTheQuestionCountAndACountOutsideItIsRefused() {
        MainActivity main = open(start("10A1"), 0);
        click(main, R.id.themBaitest);
        Custom_Dialog dialog = answer(main, Custom_Dialog.class, d -> {
            choose(d, R.id.form_spin, "EFZ120");
            assertEquals("120", ((TextView) d.findViewById(R.id.socauB)).getText().toString());
            choose(d, R.id.form_spin, "WFZ40");
            assertEquals("40", ((TextView) d.findViewById(R.id.socauB)).getText().toString());
            type(d, R.id.tendeB, "Toan");
            // 41 is one above the 40 that WFZ40 filled in, so it is refused even with a name
            // typed.
            type(d, R.id.socauB, "41");
            click(d, R.id.m_btn);
        });
        assertFalse(dialog.isFinishing());
        assertEquals(dialog.getString(R.string.ques), alertMessage());
        // The negative button must leave no alert showing, so the next check reads a newly raised
        // one.
        clickAlert(BUTTON_NEGATIVE);
        assertNull(alertMessage());
        type(dialog, R.id.socauB, "0");
        click(dialog, R.id.m_btn);
        assertFalse(dialog.isFinishing());
        assertEquals(dialog.getString(R.string.ques), alertMessage());
        clickAlert(BUTTON_NEGATIVE);
        type(dialog, R.id.socauB, "");
        click(dialog, R.id.m_btn);
        assertFalse(dialog.isFinishing());
        assertEquals(dialog.getString(R.string.ques), alertMessage());

        click(main, R.id.themBaitest);
        // n_btn closes the dialog without saving, which the empty exam list confirms.
        assertTrue(answer(main, Custom_Dialog.class, d -> click(d, R.id.n_btn)).isFinishing());
        assertTrue(LopActivity.itemDatabase.getAllExams().isEmpty());
    }
}
