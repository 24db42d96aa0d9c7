package ml.vnedu.exscanner.testing;

import java.io.File;

import ml.vnedu.exscanner.SMajor.LopActivity;

import unnamed.ScoreStore;

/**
 * Graded sheets stored the way the scan screens store them: a BaiDaCham row through LopActivity's
 * ScoreStore (id count() + 1, pathBKT the marked picture, pathTen the name box) and the pictures under
 * external storage /.hinhcuatao/contest&lt;test&gt;/HS&lt;sbd&gt;/ (clone--.jpeg marked, cloneOG.jpeg as read).
 * Open the test first (CurrentTest.open).
 */
public final class GradedSheets {
    private GradedSheets() {
    }

    /** The folder of a student's pictures. */
    public static String folder(int test, String sbd) {
        return ".hinhcuatao/contest" + test + "/HS" + sbd;
    }

    /** Stores one graded sheet; its pictures are `width` px wide, so a screen showing one can be told apart. */
    public static int store(int test, String sbd, String made, String answers, String score, int width) throws Exception {
        File marked = CurrentTest.picture(folder(test, sbd) + "/clone--.jpeg", width, 40);
        CurrentTest.picture(folder(test, sbd) + "/cloneOG.jpeg", width, 40);
        File name = CurrentTest.picture(folder(test, sbd) + "/Name HS" + sbd + ".jpeg", 30, 10);
        ScoreStore store = LopActivity.childDatabase;
        int id = store.count() + 1;
        store.insert(id, score, sbd, made, answers, marked.getPath(), name.getPath(), test, 1, 1);
        return id;
    }
}
