/*
 * Reads and writes the current test's settings in the private SharedPreferences file "STATE".
 * saveState stores name, code, test id, question count, form, coefficient, max score and
 * multi-answer value in one commit, and each getter reads one key back with a default. The many
 * alias getters return one of those stored values under other names, so unrelated-looking names
 * share a key. For example, getClassId, getDate and getUserId all read "CID". The editor is
 * created once and reused by every save.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class QuizPrefs {

    public int cachedForm;
    public Context context;
    public SharedPreferences prefs;
    /**
     * Shared by every saveState call. commit writes synchronously, so values are stored when
     * saveState returns.
     */
    public SharedPreferences.Editor editor;

    public QuizPrefs(Context context) {
        super();

        this.cachedForm = 0;
        this.context = context;
        this.prefs = this.context.getSharedPreferences("STATE", Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
    }

    /**
     * An empty code is replaced using the form passed in. A form other than 40, 50 or 60
     * leaves the code empty.
     */
    public void saveState(String tenBai, String code, int testId, int socau, int form, int heso, float maxScore, int multiAnswers) {
        // For example, an empty code with form 50 is saved as "WFZ50".
        if (code.length() < 1) {
            switch (form) {
                case 40:
                    code = "WFZ40";
                    break;
                case 50:
                    code = "WFZ50";
                    break;
                case 60:
                    code = "WFZ60";
                    break;
            }
        }

        // All eight values go in a single commit, so a reader never sees half of an update.
        editor.putString("TENBAI", tenBai);
        editor.putString("CODE", code);
        editor.putInt("ID", testId);
        editor.putInt("SOCAU", socau);
        editor.putInt("FORM", form);
        editor.putInt("HESO", heso);
        editor.putFloat("MAXSCORE", maxScore);
        editor.putInt("MULTIANSWERS", multiAnswers);
        editor.commit();
    }

    /**
     * Applies the same form-based fallback on read. A code that was saved empty, or never saved,
     * comes back as "WFZ40" under the default form 40.
     */
    public String getCode() {
        String code = prefs.getString("CODE", "");
        if (code.length() < 1) {
            switch (getForm()) {
                case 40:
                    code = "WFZ40";
                    break;
                case 50:
                    code = "WFZ50";
                    break;
                case 60:
                    code = "WFZ60";
                    break;
            }
        }
        return code;
    }

    /**
     * Defaults when nothing is saved: form 40, HESO 1, ID 1, max score 10, 40 questions,
     * MULTIANSWERS 0.
     */
    public int getForm() {
        return prefs.getInt("FORM", 40);
    }

    public int getHeso() {
        return prefs.getInt("HESO", 1);
    }

    public int getId() {
        return prefs.getInt("ID", 1);
    }

    /**
     * saveState never writes "LOP", and its default is an empty string.
     */
    public String getLop() {
        return prefs.getString("LOP", "");
    }

    public float getMaxScore() {
        return prefs.getFloat("MAXSCORE", 10f);
    }

    public int getSocau() {
        return prefs.getInt("SOCAU", 40);
    }

    public String getTenBai() {
        return prefs.getString("TENBAI", "");
    }

    public int getMultiAnswers() {
        return prefs.getInt("MULTIANSWERS", 0);
    }

    /**
     * Reads "CID", the class LopActivity opened last; saveState stores the test's id under "ID".
     */
    public int getCid() {
        return prefs.getInt("CID", 1);
    }

    /**
     * Every alias from here to getGradeId returns getCid's value, whatever its name says.
     */
    public int getClassId() {
        return getCid();
    }

    public int getContestName() {
        return getCid();
    }

    public int getExamName() {
        return getCid();
    }

    public int getExamType() {
        return getCid();
    }

    public int getInfo() {
        return getCid();
    }

    public int getSelection() {
        return getCid();
    }

    public int getDate() {
        return getCid();
    }

    public int getAddedTime() {
        return getCid();
    }

    public int getSettingValue() {
        return getCid();
    }

    public int getUserId() {
        return getCid();
    }

    public int getGradeId() {
        return getCid();
    }

    /**
     * These two read the test id, the next three read SOCAU, and the six after them read HESO.
     */
    public int getContestId() {
        return getId();
    }

    public int getLevelId() {
        return getId();
    }

    public int getQuestionCount() {
        return getSocau();
    }

    public int getAnswerCount() {
        return getSocau();
    }

    public int getSize() {
        return getSocau();
    }

    public int getCoefficient() {
        return getHeso();
    }

    public int getSheetRows() {
        return getHeso();
    }

    public int getSubjectId() {
        return getHeso();
    }

    public int getSubjectIndex() {
        return getHeso();
    }

    public int getPaperType() {
        return getHeso();
    }

    public int getOptionCount() {
        return getHeso();
    }

    /**
     * The remaining aliases return, in order, the max score, the test name, "LOP" twice, the code
     * with its fallback, the form and MULTIANSWERS.
     */
    public float getTotalPoints() {
        return getMaxScore();
    }

    public String getSubjectName() {
        return getTenBai();
    }

    public String getLevelName() {
        return getLop();
    }

    public String getClassName() {
        return getLop();
    }

    public String getTestCode() {
        return getCode();
    }

    public int getCamMode() {
        return getForm();
    }

    public int getSessionId() {
        return getMultiAnswers();
    }

    /**
     * Identical to saveState, including the empty-code fallback.
     */
    public void setCurrentTest(String tenBai, String code, int testId, int socau, int form, int heso, float maxScore, int multiAnswers) {
        saveState(tenBai, code, testId, socau, form, heso, maxScore, multiAnswers);
    }

    // -- more members above --
}
