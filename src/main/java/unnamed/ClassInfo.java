package unnamed;

/**
 * One row of table BaiKiemTra (a test), as QuizDao reads it: ID, tenbai, form, socau, maxscore,
 * logo, CID, heso, CODE, multi.
 */
public class ClassInfo {
    public int id;
    public String name;
    public int form;
    public int questionCount;
    public float maxScore;
    public int logo;
    public int categoryId;
    public int coefficient;
    public String code;
    public int multi;

    public ClassInfo() {
    }
}
