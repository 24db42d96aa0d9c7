package unnamed;

/**
 * One row of the KeyDapAn table: the answer key of one exam code of a test. The callers read the same columns
 * under several names, so every name is a field holding the same value; set(...) fills them all.
 */
public class ContestItem {
    /** ID */
    public int id;
    public int rowId;
    /** made: the exam code */
    public String made;
    public String code;
    public String examCode;
    public String madeCode;
    public String maDe;
    public String sheetCode;
    public String title;
    public String questionNumber;
    /** key: the answers, one character per question */
    public String key;
    public String answerKey;
    public String answers;
    public String answer;
    /** path: where the key came from ("HAND", "ByHand", "Excel", ...) */
    public String path;
    public String description;
    public String score;
    /** BKT_ID: the test the key belongs to */
    public int bktId;
    public int examId;
    public int contestId;
    public int classId;

    public ContestItem() {
    }

    public ContestItem(int id, String made, String key, String path, int bktId) {
        set(id, made, key, path, bktId);
    }

    public void set(int id, String made, String key, String path, int bktId) {
        this.id = this.rowId = id;
        this.made = this.code = this.examCode = this.madeCode = this.maDe = this.sheetCode = this.title = this.questionNumber = made;
        this.key = this.answerKey = this.answers = this.answer = key;
        this.path = this.description = this.score = path;
        this.bktId = this.examId = this.contestId = this.classId = bktId;
    }
}
