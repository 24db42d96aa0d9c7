/*
 * Checks the cell-by-cell key editor that a tap on a key-list row opens. edit() opens the list,
 * taps its first row to start Activity_Key_Hand, lets the caller tap cells inside answer(),
 * confirms, and returns the list. tap() finds a question's row by its position and clicks the
 * given cells in order. The tests then read the row saved in DetailDatabase and the refreshed
 * list.
 */
package ml.vnedu.exscanner.KeyDapAn;

import static ml.vnedu.exscanner.testing.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import java.util.function.Consumer;

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.testing.CurrentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ContestItem;
import unnamed.DetailDatabase;

/** Editing a key cell by cell, opened by tapping it in the key list, and saving it back. */
@RunWith(RobolectricTestRunner.class)
public class Activity_Key_HandTest {

    /** Taps the list's only key, lets act() tap cells in the editor, saves, and returns the list. */
    private static DapanActivity edit(Consumer<Activity_Key_Hand> act) {
        DapanActivity list = DapanActivityTest.openKeys();
        // Each test inserts one key for test 7, so the first row is that key.
        list.recyclerView.getChildAt(0).performClick();
        Activity_Key_Hand screen = answer(list, Activity_Key_Hand.class, s -> {
            act.accept(s);
            click(s, R.id.confirm_key_button);
        });
        assertTrue(screen.isFinishing());
        return list;
    }

    private static void tap(Activity_Key_Hand screen, int question, int... cells) {
        // Question numbers start at 1 and rows at 0.
        View row = screen.recyclerView.getChildAt(question - 1);
        for (int cell : cells) {
            row.findViewById(cell).performClick();
        }
    }

    @Test
    public void singleAnswersAllTrueAndBlankAreSavedUnderTheSameId() {
        DetailDatabase keys = CurrentTest.open("EFZ40", 7, 4, 0);
        keys.insert(3, "101", "ZZZZ", "ByHand", 7);
        DapanActivity list = edit(s -> {
            // Tapping A then C leaves only C selected, which the cell_select background shows, and
            // question 1 saves as C.
            tap(s, 1, R.id.colA, R.id.colC);
            assertEquals(s.getResources().getColor(R.color.cell_select),
                    ((ColorDrawable) s.recyclerView.getChildAt(0).findViewById(R.id.colC).getBackground()).getColor());
            tap(s, 2, R.id.colZZ);
            tap(s, 4, R.id.colR);
        });
        // The saved key CRZE reads C for question 1, R after colZZ on question 2, Z for untouched
        // question 3, and E after colR on question 4.
        ContestItem saved = keys.getKeys(7).get(0);
        // The id stays 3 and the path changes from ByHand to HAND.
        assertEquals("3 101 CRZE HAND", saved.id + " " + saved.made + " " + saved.key + " " + saved.path);
        assertEquals(1, keys.getKeys(7).size());
        assertEquals("[101][CRZE]", DapanActivityTest.shownKeys(list));
    }

    @Test
    public void multipleAnswersAreToggledAndEncodedOneCharacterPerQuestion() {
        // With last argument 1, the form takes several answers per question.
        DetailDatabase keys = CurrentTest.open("EFZ40", 7, 5, 1);
        keys.insert(3, "101", "WZZWR", "HAND", 7);
        edit(s -> {
            // In this mode the blank column is hidden.
            assertEquals(View.INVISIBLE, s.recyclerView.getChildAt(0).findViewById(R.id.colZZ).getVisibility());
            tap(s, 1, R.id.colC, R.id.colB);
            tap(s, 2, R.id.colA, R.id.colB, R.id.colC, R.id.colD, R.id.colR);
        });
        // Only the first two characters change: C and B give Q, and all five cells give X; the
        // last three keep their old values.
        assertEquals("QXZWR", keys.getKeys(7).get(0).key);
    }
}
