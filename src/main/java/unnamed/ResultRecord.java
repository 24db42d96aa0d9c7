package unnamed;

/**
 * One row of the BaiDaCham table: a graded sheet. The callers read the same columns under several names, so
 * every name is a field holding the same value; set(...) fills them all. title, subtitle and extra are the
 * texts of the result card (student number, exam code, score).
 */
public class ResultRecord {
    /** ID */
    public int id;
    /** sbd: the student number */
    public String sbd;
    public String studentNumber;
    public String candidateNumber;
    public String studentId;
    public String studentCode;
    public String answerCode;
    public String candidateCode;
    public String stuCode;
    public String candidateId;
    /** made: the exam code */
    public String made;
    public String examCode;
    public String code;
    /** caukhoanh: the marked answers, one character per question */
    public String caukhoanh;
    public String answers;
    public String markedAnswers;
    /** diem: the score */
    public String diem;
    public String score;
    public String points;
    /** pathBKT: the picture of the graded sheet */
    public String pathBKT;
    public String imagePath;
    public String path;
    public String studentName;
    public String bktPath;
    /** pathTen: the picture of the name box */
    public String pathTen;
    public String namePath;
    public String className;
    /** BKTID: the test */
    public int bktId;
    public int examName;
    /** CID: the class */
    public int cid;
    public int classId;
    public int date;
    /** heso: the weight */
    public int heso;
    public int weight;
    public int note;
    /** the result card's texts */
    public String title;
    public String subtitle;
    public String extra;

    public ResultRecord() {
    }

    public void set(int id, String sbd, String made, String caukhoanh, String diem, String pathBKT, String pathTen,
                    int bktId, int cid, int heso) {
        this.id = id;
        this.sbd = this.studentNumber = this.candidateNumber = this.studentId = this.studentCode = this.answerCode
                = this.candidateCode = this.stuCode = this.candidateId = sbd;
        this.made = this.examCode = this.code = made;
        this.caukhoanh = this.answers = this.markedAnswers = caukhoanh;
        this.diem = this.score = this.points = diem;
        this.pathBKT = this.imagePath = this.path = this.studentName = this.bktPath = pathBKT;
        this.pathTen = this.namePath = this.className = pathTen;
        this.bktId = this.examName = bktId;
        this.cid = this.classId = this.date = cid;
        this.heso = this.weight = this.note = heso;
        this.title = sbd;
        this.subtitle = made;
        this.extra = diem;
    }

    /** Fills every name from the names ScoreStore.getRecordsByBkt sets. */
    public void fillAliases() {
        set(id, candidateNumber, examCode, answers, score, bktPath, namePath, bktId, classId, weight);
    }
}
