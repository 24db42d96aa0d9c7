/*
 * Robolectric tests for the screen that shows one graded answer sheet. They cover swiping between
 * the sheets of the graded list, closing on its own after the stored delay when opened outside
 * that list, and mailing an error report to a local GreenMail SMTP server or reporting a failure
 * when the port is closed. Every test starts from the three sheets stored in the @Before method,
 * and openFromList reaches the screen the way the app does: it taps a list row and builds the
 * activity from the intent that tap started. Sheets are told apart by their stored picture widths,
 * which shownWidth reads back. Timers and gestures run by idling the paused main looper, while
 * awaitToast also sleeps in real time for the mail task.
 */
package ml.vnedu.exscanner.SMajor;

import static ml.vnedu.exscanner.testing.Screens.idle;
import static ml.vnedu.exscanner.testing.Screens.lastToast;
import static ml.vnedu.exscanner.testing.Screens.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.testing.Classes;
import ml.vnedu.exscanner.testing.CurrentTest;
import ml.vnedu.exscanner.testing.GradedSheets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.SpeedPreferences;

@RunWith(RobolectricTestRunner.class)
public class ReviewAnswerTest {

    @Before
    public void gradeThreeSheets() throws Exception {
        // Test 7 is opened with ten questions, to match the ten-letter answer strings stored
        // below.
        CurrentTest.open("WFZ40", 7, 10, 0);
        // The sheets are stored in the order 002, 003, 001, so the list rows follow that order
        // rather than SBD order. Widths 110, 120 and 140 identify each sheet, and the swipe test
        // relies on row 1 being sheet 003.
        GradedSheets.store(7, "002", "102", "ABCDABCDAB", "6.5", 110);
        GradedSheets.store(7, "003", "101", "ABCDABCDAA", "8", 120);
        GradedSheets.store(7, "001", "103", "ABCDABCDAC", "7.25", 140);
    }

    /** Taps row `position` of the graded-sheet list and opens the sheet it starts. */
    private static ReviewAnswer openFromList(int position) {
        BaiDaChamActivity list = BaiDaChamActivityTest.open(BaiDaChamActivityTest.fromTestMenu());
        // Under Robolectric the click only records a started intent, so the next line builds
        // ReviewAnswer from that intent and the sheet receives exactly the extras the list sent.
        list.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        ReviewAnswer sheet = Robolectric.buildActivity(ReviewAnswer.class, started(list, ReviewAnswer.class)).setup().get();
        // 600 ms of looper time lets any work the screen posts after setup run before callers read
        // its picture or fields.
        waitMs(600);
        return sheet;
    }

    private static void waitMs(long ms) {
        // idleFor moves the paused main looper's clock forward and runs every task due in that
        // span, so delays of several seconds cost no real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Width of the picture the screen shows: each stored sheet has its own. */
    private static int shownWidth(ReviewAnswer sheet) {
        return ((BitmapDrawable) sheet.imageView.getDrawable()).getBitmap().getWidth();
    }

    /** A quick horizontal fling across the view, dx pixels. */
    private static void fling(View view, int dx) {
        // All three events share the down time t, so the view sees them as one gesture. Covering
        // dx pixels in 20 ms makes it a fast horizontal fling. A negative dx moves left, to the
        // next sheet, and a positive dx moves right, to the previous one.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150 + dx / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 150 + dx, 100, 0));
        waitMs(600);
    }

    @Test
    public void swipesToTheNextAndPreviousSheet() {
        // Row 1 is sheet 003, whose picture is 120 wide.
        ReviewAnswer sheet = openFromList(1);
        assertEquals(120, shownWidth(sheet));

        fling(sheet.imageView, -200);
        assertEquals(140, shownWidth(sheet));
        assertEquals("001", sheet.sbd);
        fling(sheet.imageView, -200);
        // Sheet 001 is the last row, so a further left swipe stays on it and only shows the toast.
        assertEquals("Last graded test.", lastToast());

        // Swipes on the surrounding layout navigate too. Two steps back from 001 pass 003 and land
        // on 002, the first row, which is 110 wide.
        fling(sheet.constraintLayout, 200);
        fling(sheet.constraintLayout, 200);
        assertEquals(110, shownWidth(sheet));
        assertEquals("002", sheet.sbd);
        fling(sheet.imageView, 200);
        assertEquals("First Graded test.", lastToast());
    }

    @Test
    public void outsideTheListItClosesAfterTheSetDelay() {
        // SettingActivityTest shows that a delay typed as "5" is stored as 5000 under TOCDO, so
        // this sets a five-second close delay.
        new SpeedPreferences(RuntimeEnvironment.getApplication()).editor.putInt("TOCDO", 5000).commit();
        // The screen is opened straight from a picture path, without going through the list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewAnswer.class)
                .putExtra("path", Classes.ext(GradedSheets.folder(7, "002") + "/clone--.jpeg").getPath());
        ReviewAnswer sheet = Robolectric.buildActivity(ReviewAnswer.class, intent).setup().get();
        // At 4900 ms the screen is still open and at 5000 ms it is finishing, which pins the close
        // to exactly the stored delay.
        waitMs(4900);
        assertFalse(sheet.isFinishing());
        waitMs(100);
        assertTrue(sheet.isFinishing());

        // Opened from the list with the same 5000 ms setting, the screen is still open after 6000
        // ms, so the timed close applies only outside the list.
        ReviewAnswer browsing = openFromList(0);
        waitMs(6000);
        assertFalse(browsing.isFinishing());
    }

    @Test
    public void reportsAGradingErrorByMail() throws Exception {
        // dynamicPort lets the server pick a free port instead of a fixed one, and withUser
        // creates the exscanner account on the server.
        GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort())
                .withConfiguration(GreenMailConfiguration.aConfig().withUser("exscanner", "exscanner"));
        smtp.start();
        try {
            // Pointing MailSettings at the server's actual port routes the report to GreenMail.
            RuntimeEnvironment.getApplication().getSharedPreferences("MailSettings", 0).edit()
                    .putInt("port", smtp.getSmtp().getPort()).commit();
            // The stored teacher address appears in the subject and at the start of the body.
            RuntimeEnvironment.getApplication().getSharedPreferences("Email", 0).edit()
                    .putString("ClientEmail", "teacher@school.example").commit();
            ReviewAnswer sheet = openFromList(0);
            // Swiping left from row 0 (002) moves to 003, so the report describes sheet 003: code
            // 101, answers ABCDABCDAA, score 8.
            fling(sheet.imageView, -200);
            sheet.findViewById(R.id.sendbao).performClick();

            assertTrue(smtp.waitForIncomingEmail(20000, 1));
            MimeMessage mail = smtp.getReceivedMessages()[0];
            // The report goes to a fixed address, not to the stored teacher address.
            assertEquals("reports@grading.example", mail.getAllRecipients()[0].toString());
            assertEquals("Báo lỗi từ: teacher@school.example", mail.getSubject());
            MimeMultipart parts = (MimeMultipart) mail.getContent();
            assertEquals("Báo lỗi từ: teacher@school.example ***** MÃ ĐỀ: 101***** SBD: 003"
                    + "***** Câu Khoanh: ABCDABCDAA***** Điểm: 8", parts.getBodyPart(0).getContent());
            // The mail has three parts: the text, then clone--.jpeg, then cloneOG.jpeg.
            assertEquals(3, parts.getCount());
            assertEquals("clone--.jpeg", parts.getBodyPart(1).getFileName());
            assertEquals("cloneOG.jpeg", parts.getBodyPart(2).getFileName());
            // The bytes are compared with the file in sheet 003's folder under external storage,
            // which proves that the shown sheet's own picture is attached.
            assertArrayEquals(Files.readAllBytes(Classes.ext(GradedSheets.folder(7, "003") + "/cloneOG.jpeg").toPath()),
                    parts.getBodyPart(2).getInputStream().readAllBytes());
            assertEquals(sheet.getString(R.string.mail_sent), awaitToast());
        } finally {
            smtp.stop();
        }
    }

    @Test
    public void aReportThatCannotBeSentSaysSo() throws Exception {
        int closedPort;
        // Binding port 0 gets a free port from the system. try-with-resources closes the socket
        // again, so the mail connection to that port is expected to fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("MailSettings", 0).edit()
                .putInt("port", closedPort).commit();
        ReviewAnswer sheet = openFromList(0);
        sheet.findViewById(R.id.sendbao).performClick();
        assertEquals(sheet.getString(R.string.mail_failed), awaitToast());
    }

    /** Waits (up to 20 s) for the mail task to report back with a toast. */
    private static String awaitToast() throws InterruptedException {
        // The loop runs at most 200 rounds of 100 ms, which is 20 s. Each round runs idle() so
        // that a toast posted back to the main looper gets shown.
        for (int i = 0; i < 200 && lastToast() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        // After a timeout this returns null, which fails the caller's assertEquals.
        return lastToast();
    }
}
