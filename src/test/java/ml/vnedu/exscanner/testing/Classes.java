package ml.vnedu.exscanner.testing;

import static ml.vnedu.exscanner.testing.Screens.*;

import android.os.Environment;

import java.io.File;
import java.util.function.Consumer;

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.Dialog.Custom_Dialog;
import ml.vnedu.exscanner.Dialog.Custom_Dialog_lop;
import ml.vnedu.exscanner.SMajor.KiemTraActivity;
import ml.vnedu.exscanner.SMajor.LopActivity;
import ml.vnedu.exscanner.SMajor.MainActivity;

import org.robolectric.Robolectric;

/** The class and test screens joined as the app joins them: LopActivity, MainActivity, KiemTraActivity. */
public final class Classes {
    private Classes() {
    }

    /** Starts the class list (it opens every database) and adds these classes through its dialog. */
    public static LopActivity start(String... names) {
        LopActivity lop = Robolectric.buildActivity(LopActivity.class).setup().get();
        for (String name : names) {
            addClass(lop, name);
        }
        return lop;
    }

    public static void addClass(LopActivity lop, String name) {
        click(lop, R.id.btn_add_lop);
        answer(lop, Custom_Dialog_lop.class, d -> {
            type(d, R.id.tenlop, name);
            click(d, R.id.m_btn_lop);
        });
    }

    /** Opens the class at this row: its list of tests. */
    public static MainActivity open(LopActivity lop, int row) {
        pick(lop.recyclerView, row, R.id.tasklist_ctx_open);
        return Robolectric.buildActivity(MainActivity.class, started(lop, MainActivity.class)).setup().get();
    }

    /** Adds a test through the add dialog; socau null keeps the form's count; more() sets the rest. */
    public static void addTest(MainActivity main, String code, String name, String socau, Consumer<Custom_Dialog> more) {
        click(main, R.id.themBaitest);
        answer(main, Custom_Dialog.class, d -> {
            choose(d, R.id.form_spin, code);
            type(d, R.id.tendeB, name);
            if (socau != null) {
                type(d, R.id.socauB, socau);
            }
            more.accept(d);
            click(d, R.id.m_btn);
        });
    }

    public static void addTest(MainActivity main, String code, String name) {
        addTest(main, code, name, null, d -> { });
    }

    /** Opens the test at this row: its menu. */
    public static KiemTraActivity openTest(MainActivity main, int row) {
        pick(main.recyclerView, row, R.id.openTest);
        return Robolectric.buildActivity(KiemTraActivity.class, started(main, KiemTraActivity.class)).setup().get();
    }

    /** A path under external storage. */
    public static File ext(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }
}
