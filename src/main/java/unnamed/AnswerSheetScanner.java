/*
 * Reads filled bubbles from a binarized answer-sheet image and draws grading marks onto a separate
 * result image. Every routine lays a square grid of side width over smallRectPos, using the
 * point's y as the horizontal start and its x as the vertical start, and treats a cell as filled
 * when under 75% of its pixels are nonzero. markCells records digit or code columns into a
 * caller-owned char array, readAnswers turns one question row into a single encoded character, and
 * drawAnswerMarks compares that character with the key and paints the verdict. encodeAnswer and
 * decodeAnswer map the 31 letter combinations to one character and back, and the public wrappers
 * only convert the point type and delegate.
 */
package unnamed;

import android.util.Log;

import ml.vnedu.exscanner.SMajor.KiemTraActivity;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class AnswerSheetScanner {

    //--------------------------Dinh nghia cac trang thai----------------------

    public int mode;
    /**
     * Yellow outlines every scanned cell, blue rings each detected mark, red frames a question row
     * without exactly one mark, green shows correct answers and cyan dots show wrong marks.
     */
    public ColorScalar yellowColor = new ColorScalar(255.0,210.0,77.0,1.0);
    public ColorScalar greenColor = new ColorScalar(0.0,255.0,0.0,1.0);
    public ColorScalar blueColor = new ColorScalar(0.0,0.0,255.0,1.0);
    public ColorScalar redColor = new ColorScalar(255.0,26.0,26.0,1.0);
    public ColorScalar cyanColor = new ColorScalar(0.0,255.0,255.0,1.0);

    /**
     * Copies the current sessionId value into mode once, so a later change to that static field
     * does not reach an existing scanner; readAnswers draws its red warning only when mode is 0.
     */
    public AnswerSheetScanner(){
        this.mode = KiemTraActivity.sessionId;
    }

    /**
     * Scans row i across number_col columns, where each column is one digit position and the row
     * index is the digit value; answer must hold at least number_col entries, and a column still
     * at '-' is unset.
     */
    public void markCells(PointD smallRectPos, int number_col, double width, Mat mat, char answer[], byte i, Mat result){
        Log.e("do_dai", mat.cols() + "   " + mat.rows()+ "xxx" + smallRectPos.x + "    " + smallRectPos.y);

        for(int j=0;j<number_col; j++) {
            //Danh dau o dap an da to
            PointD rectPnt1 = new PointD(smallRectPos.y + j * width, smallRectPos.x + i * width);
            // With width 20, smallRectPos (x=100, y=50), i=2 and j=3 the cell spans (110,140) to
            // (130,160), so j moves right and i moves down.
            PointD rectPnt2 = new PointD(smallRectPos.y + (j + 1) * width, smallRectPos.x + (i + 1) * width);
            // Create the upp left and bottom right corners of the rectangle

            RectI rect = new RectI(rectPnt1, rectPnt2);
            // Create the rectangle in the region of interest

            Mat cell = mat.submat(rect);
            // Nonzero pixels are the unmarked background; the submat view is released at once so
            // each loop pass frees its header before creating the next.
            int x = Core.countNonZero(cell);
            cell.release();
            // A 20-pixel cell has 400 pixels; 250 nonzero gives 0.625, below 0.75, so the bubble
            // is taken as filled.
            double ratiorect = (double) x / (width * width);
            Log.e("ratiorect",""+ratiorect+":"+i);
            // O duoc coi la da to khi ti le diem anh trang duoi 0.75
            if(ratiorect<0.75) {
                // Ring radius is width/2 minus width/7, e.g. width 28 gives 14 - 4 = 10, keeping
                // the ring inside the cell.
                Imgproc.circle(result, new PointD((rect.x + width / 2), rect.y + width / 2), (int)(width / 2 - width / 7), blueColor, 3);
                // First mark in this column stores the row as a digit character, 48 + i, so i=2
                // stores '2'.
                if (answer[j] == '-') {
                    answer[j] = (char) (48 + i);
                } else {
                    // The bounds '/' and ':' enclose exactly '0' to '9', so a second mark in a
                    // column that already holds a digit turns it into 'R'; any other stored value
                    // is left alone.
                    if (answer[j] > '/' && answer[j] < ':') {
                        answer[j] = 'R';
                    }
                }
            }
            // Every scanned cell gets a thin yellow outline, filled or not, so the drawn grid
            // shows what was read.
            Imgproc.rectangle(result, new PointD(rect.x, rect.y), new PointD(rect.x+rect.width, rect.y+rect.height), yellowColor, 1);
        }
    }

    /**
     * Reads question row i and returns a one-character string from encodeAnswer; marks are
     * appended in column order, so the text is always in A-to-E order as encodeAnswer expects.
     */
    public String readAnswers(PointD smallRectPos, int number_col, double width, Mat mat, int i, Mat result){
        String out = "";
        for(int j=0; j<number_col; j++) {
            //Danh dau o dap an da to
            PointD rectPnt1 = new PointD(smallRectPos.y + j * width, smallRectPos.x + i * width);
            PointD rectPnt2 = new PointD(smallRectPos.y + (j + 1) * width, smallRectPos.x + (i + 1) * width);
              // Create the rectangle in the region of interest
            RectI rect = new RectI(rectPnt1, rectPnt2);
            //Dem diem anh trang trong o
            Mat cell = mat.submat(rect);
            int x = Core.countNonZero(cell);
            cell.release();

            double ratiorect1 = (double) x / (width * width);
            Log.e("ratiorect1",""+ratiorect1+":"+i);
            // Only columns 0 to 4 map to letters; a filled cell at j of 5 or more is circled but
            // adds nothing to the answer.
            if(ratiorect1< 0.75) {
                Imgproc.circle(result, new PointD((rect.x + width / 2), rect.y + width/2), (int)(width / 2 - width / 7), blueColor, 3);
                if (j == 0) {
                    out = StringUtils.concat(out, "A");
                } else if (j == 1) {
                    out = StringUtils.concat(out, "B");
                } else if (j == 2) {
                    out = StringUtils.concat(out, "C");
                } else if (j == 3) {
                    out = StringUtils.concat(out, "D");
                } else if (j == 4) {
                    out = StringUtils.concat(out, "E");
                }
            }
        }
        // Zero or several marks both give a length other than 1; in mode 0 the whole row is then
        // framed in red.
        if((out.length()!=1)&&(mode==0)){
            Imgproc.rectangle(result, new PointD(smallRectPos.y, smallRectPos.x+width*i), new PointD(smallRectPos.y+width*number_col, smallRectPos.x+width*(i+1)), redColor, 3);
        }

        Log.e("DapAnx", ""+encodeAnswer(out));
        String res="";
        // An empty row encodes to 'Z' through the default case, and a multi-mark row to its
        // combination character, e.g. "AC" gives "W".
        res+=""+encodeAnswer(out);
        Log.e("DapAnx", res+"-");
        return res;
    }

    /**
     * Returns 1 when the row counts as correct and 0 otherwise, drawing on image; a is the encoded
     * student answer and correctAnswers the encoded key, compared as single characters.
     */
    public int drawAnswerMarks(PointD smallRectPos, int number_col, double width, int i, Mat image, char a, char correctAnswers ){
        //0: sai
        //1: dung
        int flag=0;
        // 'R' is scored correct regardless of the key, and every cell in the row is filled solid
        // green (thickness -1).
        if(a=='R'){
            for (int j = 0; j < number_col; j++) {
                int x = (int) (smallRectPos.y + width * j);
                int y = (int) (smallRectPos.x + width * i);
                int x1 = (int) (smallRectPos.y + width * (j + 1));
                int y1 = (int) (smallRectPos.x + width * (i + 1));
                int left = Math.min(x, x1);
                int top = Math.min(y, y1);
                Imgproc.rectangle(image, new PointD(left, top), new PointD(left + (Math.max(y, y1) - top), top + (Math.max(x, x1) - left)), greenColor, -1);
            }
            flag = 1;
        }else {
            String arr = decodeAnswer(a);
            // Equal characters mean the exact same set of letters, so a partial or extra mark in a
            // multi-letter answer scores 0.
            if (a==correctAnswers) {
                flag = 1;
                for (int k = 0; k < arr.length(); k++) {
                    if (arr.charAt(k) == 'A') {

                        int x = (int) (smallRectPos.y + width * (0));
                        int y = (int) (smallRectPos.x + width * i);
                        int x1 = (int) (smallRectPos.y + width * (1));
                        int y1 = (int) (smallRectPos.x + width * (i + 1));
                        // Each letter k is drawn at column index k-'A', with the same ring size as
                        // the blue scan marks but in green.
                        Imgproc.circle(image, new PointD(Math.min(x, x1) + width / 2, Math.min(y, y1)  + width / 2), (int)(width / 2 - width / 7), greenColor, 3);
                    }
                    if (arr.charAt(k) == 'B') {
                        int x = (int) (smallRectPos.y + width * (1));
                        int y = (int) (smallRectPos.x + width * i);
                        int x1 = (int) (smallRectPos.y + width * (2));
                        int y1 = (int) (smallRectPos.x + width * (i + 1));
                        Imgproc.circle(image, new PointD(Math.min(x, x1) + width / 2, Math.min(y, y1)  + width / 2), (int)(width / 2 - width / 7), greenColor, 3);
                    }
                    if (arr.charAt(k) == 'C') {
                        int x = (int) (smallRectPos.y + width * (2));
                        int y = (int) (smallRectPos.x + width * i);
                        int x1 = (int) (smallRectPos.y + width * (3));
                        int y1 = (int) (smallRectPos.x + width * (i + 1));
                        Imgproc.circle(image, new PointD(Math.min(x, x1) + width / 2, Math.min(y, y1)  + width / 2), (int)(width / 2 - width / 7), greenColor, 3);
                    }
                    if (arr.charAt(k) == 'D') {
                        int x = (int) (smallRectPos.y + width * (3));
                        int y = (int) (smallRectPos.x + width * i);
                        int x1 = (int) (smallRectPos.y + width * (4));
                        int y1 = (int) (smallRectPos.x + width * (i + 1));
                        Imgproc.circle(image, new PointD(Math.min(x, x1) + width / 2, Math.min(y, y1)  + width / 2), (int)(width / 2 - width / 7), greenColor, 3);
                    }
                    if (arr.charAt(k) == 'E') {
                        int x = (int) (smallRectPos.y + width * (4));
                        int y = (int) (smallRectPos.x + width * i);
                        int x1 = (int) (smallRectPos.y + width * (5));
                        int y1 = (int) (smallRectPos.x + width * (i + 1));
                        Imgproc.circle(image, new PointD(Math.min(x, x1) + width / 2, Math.min(y, y1)  + width / 2), (int)(width / 2 - width / 7), greenColor, 3);
                    }
                    Log.e("dapanz", arr + " ");
                }
                // A matching blank answer ("Z" from decodeAnswer) has no letters to ring, so a
                // green outline four cells wide and one cell tall is drawn from the row start
                // instead.
                if(arr.equals("Z")){
                    int xx = (int)smallRectPos.y;
                    int yy = (int)(smallRectPos.x+width*i);
                    int xx1 = (int)(smallRectPos.y+width);
                    int yy1 = (int)(smallRectPos.x+width*(i+1));
                    int left = Math.min(xx, xx1);
                    int top = Math.min(yy, yy1);
                    Imgproc.rectangle(image, new PointD(left, top), new PointD(left+4*(Math.max(yy,yy1)-top), top+(Math.max(xx,xx1)-left)), greenColor, 2);
                }
            } else {
                // Wrong answer: each marked letter gets a solid cyan dot of radius width/5; a
                // blank or unknown code decodes to "Z" or "R", matches no letter, and draws
                // nothing.
                for (int k = 0; k < arr.length(); k++) {
                    if (arr.charAt(k) == 'A') {
                        int x = (int) (smallRectPos.y + width * (0));
                        int y = (int) (smallRectPos.x + width * i);
                        int x1 = (int) (smallRectPos.y + width * (1));
                        int y1 = (int) (smallRectPos.x + width * (i + 1));
                        Imgproc.circle(image, new PointD(Math.min(x, x1) + width / 2, Math.min(y, y1)  + width / 2), (int)(width / 5), cyanColor, -1);
                    }
                    if (arr.charAt(k) == 'B') {
                        int x = (int) (smallRectPos.y + width * (1));
                        int y = (int) (smallRectPos.x + width * i);
                        int x1 = (int) (smallRectPos.y + width * (2));
                        int y1 = (int) (smallRectPos.x + width * (i + 1));
                        Imgproc.circle(image, new PointD(Math.min(x, x1) + width / 2, Math.min(y, y1)  + width / 2), (int)(width / 5), cyanColor, -1);
                    }
                    if (arr.charAt(k) == 'C') {
                        int x = (int) (smallRectPos.y + width * (2));
                        int y = (int) (smallRectPos.x + width * i);
                        int x1 = (int) (smallRectPos.y + width * (3));
                        int y1 = (int) (smallRectPos.x + width * (i + 1));
                        Imgproc.circle(image, new PointD(Math.min(x, x1) + width / 2, Math.min(y, y1)  + width / 2), (int)(width / 5), cyanColor, -1);
                    }
                    if (arr.charAt(k) == 'D') {
                        int x = (int) (smallRectPos.y + width * (3));
                        int y = (int) (smallRectPos.x + width * i);
                        int x1 = (int) (smallRectPos.y + width * (4));
                        int y1 = (int) (smallRectPos.x + width * (i + 1));
                        Imgproc.circle(image, new PointD(Math.min(x, x1) + width / 2, Math.min(y, y1)  + width / 2), (int)(width / 5), cyanColor, -1);
                    }
                    if (arr.charAt(k) == 'E') {
                        int x = (int) (smallRectPos.y + width * (4));
                        int y = (int) (smallRectPos.x + width * i);
                        int x1 = (int) (smallRectPos.y + width * (5));
                        int y1 = (int) (smallRectPos.x + width * (i + 1));
                        Imgproc.circle(image, new PointD(Math.min(x, x1) + width / 2, Math.min(y, y1)  + width / 2), (int)(width / 5), cyanColor, -1);
                    }
                }

            }
        }
        // Rows with 'R' or a matching answer return 1; every other path leaves flag at 0.
        return flag;
    }

    // Ma hoa tap cac dap an da to thanh mot ky tu
    public char encodeAnswer(String out){
        // Null gives 'N', which decodes back to the empty string; an empty string instead falls to
        // the default and gives 'Z'.
        if(out==null) return 'N';
        // Cases require letters in ascending order, so "BA" or any unknown text returns 'Z'; the
        // 31 letter cases are the exact inverse of decodeAnswer.
        switch (out){
            case "A": return 'A';
            case "B": return 'B';
            case "C": return 'C';
            case "D": return 'D';
            case "E": return 'E';
            case "AB": return 'Q';
            case "AC": return 'W';
            case "AD": return 'T';
            case "AE": return 'Y';
            case "BC": return 'U';
            case "BD": return 'I';
            case "BE": return 'O';
            case "CD": return 'P';
            case "CE": return 'S';
            case "DE": return 'F';
            case "ABC": return 'G';
            case "ABD": return 'H';
            case "ABE": return 'J';
            case "ACD": return 'K';
            case "ACE": return 'L';
            case "ADE": return 'V';
            case "BCD": return 'M';
            case "BCE": return '#';
            case "BDE": return '%';
            case "CDE": return '@';
            case "ABCD": return '+';
            case "ABCE": return '-';
            case "ABDE": return '*';
            case "BCDE": return '/';
            case "ACDE": return '?';
            case "ABCDE": return 'X';
            default: return 'Z';
        }
    }

    // Giai ma ky tu thanh tap cac dap an
    public String decodeAnswer(char a){
        // Reverses encodeAnswer for the 31 combinations, e.g. 'G' gives "ABC"; drawAnswerMarks
        // walks the result letter by letter.
        switch (a){
            case 'A': return "A";
            case 'B': return "B";
            case 'C': return "C";
            case 'D': return "D";
            case 'E': return "E";
            case 'Q': return "AB";
            case 'W': return "AC";
            case 'T': return "AD";
            case 'Y': return "AE";
            case 'U': return "BC";
            case 'I': return "BD";
            case 'O': return "BE";
            case 'P': return "CD";
            case 'S': return "CE";
            case 'F': return "DE";
            case 'G': return "ABC";
            case 'H': return "ABD";
            case 'J': return "ABE";
            case 'K': return "ACD";
            case 'L': return "ACE";
            case 'V': return "ADE";
            case 'M': return "BCD";
            case '#': return "BCE";
            case '%': return "BDE";
            case '@': return "CDE";
            case '+': return "ABCD";
            case '-': return "ABCE";
            case '*': return "ABDE";
            case '/': return "BCDE";
            case '?': return "ACDE";
            case 'X': return "ABCDE";
            // 'N' yields no letters, 'Z' and 'R' pass through as markers, and any other character
            // is treated as 'R'.
            case 'N': return "";
            case 'Z': return "Z";
            case 'R': return "R";
            default: return "R";
        }
    }

    /**
     * These wrappers cast i to byte, so a row index keeps its value only within -128 to 127 (200
     * becomes -56).
     */
    public void readDigit(org.opencv.core.Point smallRectPos, int number_col, double width, Mat mat, char answer[], int i, Mat result) {
        markCells(asPointD(smallRectPos), number_col, width, mat, answer, (byte) i, result);
    }

    public void readCode(org.opencv.core.Point smallRectPos, int number_col, double width, Mat mat, char answer[], int i, Mat result) {
        markCells(asPointD(smallRectPos), number_col, width, mat, answer, (byte) i, result);
    }

    public void readCodeDigit(org.opencv.core.Point smallRectPos, int number_col, double width, Mat mat, char answer[], int i, Mat result) {
        markCells(asPointD(smallRectPos), number_col, width, mat, answer, (byte) i, result);
    }

    public void readDigits(org.opencv.core.Point smallRectPos, int number_col, double width, Mat mat, char answer[], int i, Mat result) {
        markCells(asPointD(smallRectPos), number_col, width, mat, answer, (byte) i, result);
    }

    public void readDigitColumn(org.opencv.core.Point smallRectPos, int number_col, double width, Mat mat, char answer[], int i, Mat result) {
        markCells(asPointD(smallRectPos), number_col, width, mat, answer, (byte) i, result);
    }

    public void readCodeColumn(org.opencv.core.Point smallRectPos, int number_col, double width, Mat mat, char answer[], int i, Mat result) {
        markCells(asPointD(smallRectPos), number_col, width, mat, answer, (byte) i, result);
    }

    public void readCodeRow(org.opencv.core.Point smallRectPos, int number_col, double width, Mat mat, char answer[], int i, Mat result) {
        markCells(asPointD(smallRectPos), number_col, width, mat, answer, (byte) i, result);
    }

    public void readIdRow(org.opencv.core.Point smallRectPos, int number_col, double width, Mat mat, char answer[], int i, Mat result) {
        markCells(asPointD(smallRectPos), number_col, width, mat, answer, (byte) i, result);
    }

    public void readNumberColumn(org.opencv.core.Point smallRectPos, int number_col, double width, Mat mat, char answer[], int i, Mat result) {
        markCells(asPointD(smallRectPos), number_col, width, mat, answer, (byte) i, result);
    }

    /**
     * Row-reading wrappers that only convert the point and return readAnswers' one-character
     * string.
     */
    public String readAnswer(org.opencv.core.Point smallRectPos, int number_col, double width, Mat mat, int i, Mat result) {
        return readAnswers(asPointD(smallRectPos), number_col, width, mat, i, result);
    }

    public String readAnswerRow(org.opencv.core.Point smallRectPos, int number_col, double width, Mat mat, int i, Mat result) {
        return readAnswers(asPointD(smallRectPos), number_col, width, mat, i, result);
    }

    /**
     * Despite its name this overload does not encode a given string; it reads row i and returns
     * the same result as readAnswers.
     */
    public String encodeAnswer(org.opencv.core.Point smallRectPos, int number_col, double width, Mat mat, int i, Mat result) {
        return readAnswers(asPointD(smallRectPos), number_col, width, mat, i, result);
    }

    /**
     * Grading wrappers that convert the point and return drawAnswerMarks' 1 or 0.
     */
    public int scoreAnswer(org.opencv.core.Point smallRectPos, int number_col, double width, int i, Mat image, char a, char correctAnswers) {
        return drawAnswerMarks(asPointD(smallRectPos), number_col, width, i, image, a, correctAnswers);
    }

    public int markAnswer(org.opencv.core.Point smallRectPos, int number_col, double width, int i, Mat image, char a, char correctAnswers) {
        return drawAnswerMarks(asPointD(smallRectPos), number_col, width, i, image, a, correctAnswers);
    }

    public int gradeAnswer(org.opencv.core.Point smallRectPos, int number_col, double width, int i, Mat image, char a, char correctAnswers) {
        return drawAnswerMarks(asPointD(smallRectPos), number_col, width, i, image, a, correctAnswers);
    }

    public int checkAnswer(org.opencv.core.Point smallRectPos, int number_col, double width, int i, Mat image, char a, char correctAnswers) {
        return drawAnswerMarks(asPointD(smallRectPos), number_col, width, i, image, a, correctAnswers);
    }

    public int scoreAnswerRow(org.opencv.core.Point smallRectPos, int number_col, double width, int i, Mat image, char a, char correctAnswers) {
        return drawAnswerMarks(asPointD(smallRectPos), number_col, width, i, image, a, correctAnswers);
    }

    /**
     * Reuses the argument when it already is a PointD; otherwise builds one from the same x and y.
     */
    private static PointD asPointD(org.opencv.core.Point p) {
        return p instanceof PointD ? (PointD) p : new PointD(p.x, p.y);
    }

    // -- more members above --
}
