package ml.vnedu.exscanner.testing;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import ml.vnedu.exscanner.SMajor.LopActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unnamed.DetailDatabase;
import unnamed.QuizPrefs;

/**
 * Reaches a test's menu as the app does: LopActivity creates the databases as statics, and
 * MainActivity stores the chosen test in STATE through QuizPrefs.setCurrentTest.
 */
public final class CurrentTest {
    private CurrentTest() {
    }

    /** Opens test id with the given sheet code, question count and multi-answer flag; returns its keys' database. */
    public static DetailDatabase open(String code, int id, int questions, int multi) {
        Robolectric.buildActivity(LopActivity.class).setup();
        new QuizPrefs(RuntimeEnvironment.getApplication()).setCurrentTest("Test " + id, code, id, questions,
                Integer.parseInt(code.substring(3)), 1, 10f, multi);
        return LopActivity.detailDatabase;
    }

    /** Writes a plain width x height PNG under external storage, as a scan screen leaves its picture. */
    public static File picture(String name, int width, int height) throws Exception {
        File file = Classes.ext(name);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
