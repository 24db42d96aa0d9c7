package ml.vnedu.exscanner.SMajor.Cam;

import static ml.vnedu.exscanner.testing.ScanFlow.await;
import static ml.vnedu.exscanner.testing.ScanFlow.keys;
import static ml.vnedu.exscanner.testing.ScanFlow.stored;
import static ml.vnedu.exscanner.testing.ScanFlow.testMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.io.File;

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.SMajor.ErrorNhapDapAn;
import ml.vnedu.exscanner.SMajor.KiemTraActivity;
import ml.vnedu.exscanner.SMajor.ReviewMade;
import ml.vnedu.exscanner.SMajor.activity_loi_SBD;
import ml.vnedu.exscanner.SMajor.activity_loi_nhap_made;
import ml.vnedu.exscanner.testing.ScanFlow;
import ml.vnedu.exscanner.testing.ScanFlow.Form;
import ml.vnedu.exscanner.testing.SheetPicture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.ResultRecord;

/**
 * The default scan screen, reached as the app reaches it: a class, a 50-question test whose form code matches no
 * form, its menu, and a camera that sees a sheet drawn from testview3's own geometry.
 */
@RunWith(RobolectricTestRunner.class)
public class testview3Test {
    // onCameraViewStarted (1920 x 1080 frame): a band 9/16 of the height, centred; corner search squares a
    // quarter of the band high, the right ones starting at band * 9 / 8.
    private static final int BAND = 9 * 1080 / 16, TOP = (1080 - BAND) / 2, CORNER = BAND / 4, RIGHT = BAND * 9 / 8;
    private static final Point[] MARKS = SheetPicture.centres(new Rect(0, TOP, CORNER, CORNER),
            new Rect(RIGHT, TOP, CORNER, CORNER), new Rect(0, TOP + BAND - CORNER, CORNER, CORNER),
            new Rect(RIGHT, TOP + BAND - CORNER, CORNER, CORNER));
    // The sheet is straightened to 1054 x 1411 and read in quarters (263 x 352): a cell is 263 * 14 / 131.819,
    // each grid centred in its quarter (4 columns, 10 rows). Student number: 4th top quarter; exam code: 3rd top
    // quarter (from 1054 * 2 / 4), one cell further right; answers: blocks of ten, four per band below.
    private static final double CELL = 263 * 14 / 131.819, LEFT = (263 - 4 * CELL) / 2;
    private static final String MADE = "132";
    private static final String KEY = "ABCDABCDAB" + "DCBADCBADC" + "BBCCDDAABB" + "ACBDACBDAC" + "DDCCBBAADD";
    private static final Form FORM = new Form("XYZ50", testview3.class, "ABCD", 1054, 1411, MARKS, "0427", MADE,
            (sheet, sbd, made, answers) -> sheet.digits(263 * 3 + LEFT, (352 - 10 * CELL) / 2, CELL, sbd)
                    .digits(1054 * 2 / 4 + LEFT + CELL, (352 - 10 * CELL) / 2, CELL, made).blocks(answers, 10, block ->
                            new double[]{263 * (block % 4) + LEFT, 1411 * (block / 4 + 1) / 4 + (353 - 10 * CELL) / 2, CELL}));

    @Rule
    public ScanFlow.Camera camera = new ScanFlow.Camera();

    /** The camera sees the sheet; the screen opens from the menu's scan card. */
    private testview3 scan(SheetPicture sheet) {
        return camera.scan(sheet, testMenu(FORM, KEY), R.id.test_card, testview3.class);
    }

    @Test
    public void mode1ReadsTheKeyAndOpensItsReview() throws Exception {
        Intent review = camera.scanKey(testMenu(FORM, null), FORM, KEY);
        assertEquals(ReviewMade.class.getName(), review.getComponent().getClassName());
        assertEquals(MADE, review.getStringExtra("made"));
        assertEquals(KEY, review.getStringExtra("key"));
        assertTrue(new File(review.getStringExtra("path")).exists());
    }

    @Test
    public void mode1KeyWithUnansweredQuestionsListsThemAll() throws Exception {
        String blanks = KEY.substring(0, 2) + " " + KEY.substring(3, 16) + " " + KEY.substring(17);
        camera.scan(FORM.picture("", MADE, blanks), keys(testMenu(FORM, null), null, null), R.id.scan_key_button,
                testview3.class);
        for (Intent next : camera.opened()) {
            assertEquals(ErrorNhapDapAn.class.getName(), next.getComponent().getClassName());
            assertEquals("3, 17, ", next.getStringExtra("cau"));
        }
    }

    @Test
    public void mode2StoresTheScoreTheAnswersEarn() throws Exception {
        // Every 4th answer differs from the key: 37 of 50 right, 37 * 10 / 50 = 7.4.
        String answers = "BBCDBBCDBB" + "DCCADCCADC" + "CBCCADAACB" + "ACCDACCDAC" + "ADCCCBAAAD";
        scan(FORM.picture("0427", MADE, answers));
        await(() -> !stored().isEmpty() && new File(stored().get(0).bktPath).exists());
        ResultRecord record = stored().get(0);
        assertEquals("0427", record.sbd);
        assertEquals(MADE, record.made);
        assertEquals(answers, record.caukhoanh);
        assertEquals("7.4", record.diem);
    }

    @Test
    public void unreadableStudentNumberOpensItsErrorScreen() throws Exception {
        camera.refuses(testMenu(FORM, KEY), FORM, FORM.picture("04 7", MADE, KEY), activity_loi_SBD.class);
    }

    @Test
    public void unreadableExamCodeOpensItsErrorScreen() throws Exception {
        camera.refuses(testMenu(FORM, KEY), FORM, FORM.picture("0427", "1 2", KEY), activity_loi_nhap_made.class);
    }

    @Test
    public void examCodeWithoutKeyShowsTheNoKeyDialog() throws Exception {
        testview3 screen = scan(FORM.picture("0427", "999", KEY));
        await(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.dapan_error1) + "999" + screen.getString(R.string.dapan_error2),
                message.getText().toString());
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    @Test
    public void aPictureWithNoSheetStoresNothing() throws Exception {
        testview3 screen = scan(FORM.picture("0427", MADE, KEY).markSize(0));
        await(() -> screen.cropMat != null);
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertTrue(stored().isEmpty());
    }
}
