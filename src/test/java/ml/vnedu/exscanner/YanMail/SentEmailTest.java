/*
 * Tests the screen that mails a test's graded list to a typed address. @Before starts a GreenMail
 * server on a free port, points MailSettings at it, stores two sheets, and opens SentEmail from
 * the list's summary line. @After stops the server again. One test confirms sending, then checks
 * the stored address, the recipient, subject and body, and the prefilled address on a fresh
 * screen. The other checks that a blank address only shows a notice.
 */
package ml.vnedu.exscanner.YanMail;

import static ml.vnedu.exscanner.testing.Screens.alertMessage;
import static ml.vnedu.exscanner.testing.Screens.click;
import static ml.vnedu.exscanner.testing.Screens.clickAlert;
import static ml.vnedu.exscanner.testing.Screens.started;
import static ml.vnedu.exscanner.testing.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.SMajor.BaiDaChamActivity;
import ml.vnedu.exscanner.testing.CurrentTest;
import ml.vnedu.exscanner.testing.GradedSheets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SentEmailTest {

    /**
     * The field is created for each test instance, so each test gets its own server.
     */
    private final GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort())
            .withConfiguration(GreenMailConfiguration.aConfig().withUser("exscanner", "exscanner"));
    private SentEmail screen;

    /** Two graded sheets, the list open, and the email screen opened from its summary line. */
    @Before
    public void openFromTheGradedSheets() throws Exception {
        smtp.start();
        CurrentTest.open("WFZ40", 7, 10, 0);
        // The class name is stored in lower case and shows up as 12A9 in the subject.
        RuntimeEnvironment.getApplication().getSharedPreferences("STATE", 0).edit().putString("LOP", "12a9").commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("MailSettings", 0).edit()
                .putInt("port", smtp.getSmtp().getPort()).commit();
        GradedSheets.store(7, "002", "102", "ABCDABCDAB", "6.5", 110);
        GradedSheets.store(7, "001", "103", "ABCDABCDAC", "9", 140);
        BaiDaChamActivity list = Robolectric.buildActivity(BaiDaChamActivity.class).setup().get();
        click(list, R.id.biali);
        screen = Robolectric.buildActivity(SentEmail.class, started(list, SentEmail.class)).setup().get();
    }

    @After
    public void stopServer() {
        smtp.stop();
    }

    private SharedPreferences email() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Email", 0);
    }

    @Test
    public void mailsTheListToTheTeacher() throws Exception {
        // The surrounding spaces must be trimmed before the address is confirmed, stored and used.
        type(screen, R.id.email_address, " teacher@school.example ");
        click(screen, R.id.send_results);
        assertEquals("Send the results to teacher@school.example?", alertMessage());
        clickAlert(DialogInterface.BUTTON_POSITIVE);

        assertTrue(screen.isFinishing());
        // This is the same Email/ClientEmail entry that ReviewAnswerTest seeds for its error
        // report.
        assertEquals("teacher@school.example", email().getString("ClientEmail", null));
        assertTrue(smtp.waitForIncomingEmail(20000, 1));
        MimeMessage mail = smtp.getReceivedMessages()[0];
        assertEquals("teacher@school.example", mail.getAllRecipients()[0].toString());
        assertEquals("TEST- CLASS 12A9 - TEST 7", mail.getSubject());
        // Line endings are normalised to \n, so the check does not depend on the mail's CRLF
        // lines.
        assertEquals("1. SBD: 002 - MÃ ĐỀ: 102 - ĐIỂM: 6.5\n2. SBD: 001 - MÃ ĐỀ: 103 - ĐIỂM: 9\n",
                ((String) ((Multipart) mail.getContent()).getBodyPart(0).getContent()).replace("\r\n", "\n"));

        // Opened with no extras, the screen prefills the stored address.
        SentEmail again = Robolectric.buildActivity(SentEmail.class).setup().get();
        assertEquals("teacher@school.example", again.emailView.getText().toString());
    }

    @Test
    public void blankAddressOnlyShowsANotice() throws Exception {
        // An address of only spaces counts as blank.
        type(screen, R.id.email_address, "  ");
        click(screen, R.id.send_results);
        assertEquals(screen.getString(R.string.sent_email_empty), alertMessage());
        clickAlert(DialogInterface.BUTTON_NEGATIVE);

        assertEquals(null, alertMessage());
        assertFalse(screen.isFinishing());
        assertFalse(email().contains("ClientEmail"));
        // Waiting one second confirms that no mail was sent.
        assertFalse(smtp.waitForIncomingEmail(1000, 1));
    }
}
