/*
 * Regrades every stored result of one exam and redraws the marking on each saved sheet image.
 * onCreate reads the exam settings and gets the score, key and exam stores. Once OpenCV is loaded,
 * onResume walks the result records. For each one it reloads the sheet image and finds the answer
 * keys whose code starts with the same two characters as the record's code. A layout branch chosen
 * by the form code then draws and counts the answers; three of these branches are the drawForm
 * methods. They share the activity's fields and reset correctCount when done. After each record
 * the new score is written back, the image is saved and the progress views are updated.
 */
package ml.vnedu.exscanner.SMajor;

import ml.vnedu.exscanner.R;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import unnamed.AnswerSheetScanner;
import unnamed.BaseActivity;
import unnamed.ColorScalar;
import unnamed.ContestItem;
import unnamed.DetailDatabase;
import unnamed.ImageStore;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.BaseLoaderCallback;
import unnamed.MatType;
import unnamed.PointD;
import unnamed.QuizDao;
import unnamed.QuizPrefs;
import unnamed.RectI;
import unnamed.ResultRecord;
import unnamed.ScoreStore;
import unnamed.StringUtils;

public class ChamLaiBaiActivity extends BaseActivity {


    /**
     * Read only in onCreate, where it supplies examId, maxScore, questionCount and formCode for
     * the whole regrading run.
     */
    public QuizPrefs settings;
    /**
     * Counted once in onCreate. It is both the progress bar's maximum and the denominator of the
     * percentage text.
     */
    public int totalCount;
    public int examId;
    public TextView progressText;
    /**
     * Supplies the result records walked in onResume and receives each rewritten score through
     * updateResult.
     */
    public ScoreStore resultManager;
    /**
     * Supplies the answer keys for the exam; they are reloaded for every record.
     */
    public DetailDatabase keyStore;
    /**
     * Queried per record for the exam row, of which only the maxscore column is kept.
     */
    public QuizDao examDatabase;
    /**
     * Comes from the settings and is the reference for the printed score and the verdict bands. It
     * is distinct from maxPoints, which comes from the exam row and converts the correct count
     * into points.
     */
    public float maxScore;
    /**
     * Built from the record's code. Only its first two characters are compared with key codes, so
     * it must hold at least two characters whenever keys exist.
     */
    public String studentCode;
    /**
     * The loaded sheet. workImage, and the sheet passed to every drawing branch, refer to this
     * same Mat, so marks drawn through this.image and through a method parameter land on one
     * picture.
     */
    public Mat image;
    public ImageStore sheetWriter;
    public String sheetId;
    public int questionCount;
    public String formCode;
    /**
     * The record's stored answers, read by charAt(question) for each question. Its length must be
     * at least questionCount or the drawing loops throw.
     */
    public String correctAnswers;
    public String studentName;
    /**
     * Answers of the matched key, read per question like correctAnswers. It is reset to an empty
     * string per record, so it must be replaced by a match before any branch reads it.
     */
    public String answerKey;
    /**
     * Per-question arrays filled by sheetWriter.fillAnswers, this one from the record's answers
     * and studentAnswers from the matched key.
     */
    public String[] answerSlots;
    public String[] studentAnswers;
    public Mat workImage;
    public AnswerSheetScanner marker;
    /**
     * Running total of the values returned by marker.drawAnswerMarks for one sheet. Every layout
     * resets it to 0 after computing a score, so counts never carry into the next key or record.
     */
    public int correctCount;
    /**
     * Views into the sheet made by submat, which share pixels with it. The array length fixed by
     * each layout caps how many question columns that layout can handle.
     */
    public Mat[] cells;
    /**
     * Starts as the record's stored score and is overwritten only when a layout branch regrades.
     * Whatever it holds at the end of the record is what updateResult writes back.
     */
    public double score;
    /**
     * Points for a fully correct sheet, parsed from the exam row. score equals the correct count
     * times maxPoints divided by questionCount.
     */
    public double maxPoints;
    public List<ContestItem> keys;
    /**
     * Number of records finished; it drives the progress bar and both progress texts.
     */
    public int doneCount = 0;
    /**
     * highlightColor outlines question rows, textColor draws the score and verdict, and
     * circleColor rings the recorded answer options.
     */
    public ColorScalar highlightColor = new ColorScalar(255, 210, 77, 1);
    public ColorScalar textColor = new ColorScalar(255, 26, 26, 1);
    public ColorScalar circleColor = new ColorScalar(0, 0, 255, 1);
    /**
     * Mode 0 returns before super.onManagerConnected, so only non-zero modes reach the base callback.
     */
    public BaseLoaderCallback progressListener = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int modeIndex) {
            if (modeIndex == 0) {
                return;
            }
            super.onManagerConnected(modeIndex);
        }
    };
    public ProgressBar progressBar;
    public TextView scoreText;

    /**
     * Gives keys an empty list, so it is non-null before onResume replaces it with the keys for
     * the exam.
     */
    public ChamLaiBaiActivity() {
        keys = new ArrayList();
    }

    /**
     * Regrades a sheet whose questions sit in up to 12 columns of ten, grouped four across in
     * three horizontal bands. cells and rects hold 12 entries, so questionCount must be at most
     * 120. It draws onto image, adds up the correct marks, stores a score rounded to two decimals
     * and prints it with a verdict.
     */
    public void drawFormA(Mat image) {
        cells = new Mat[12];
        image.cols();
        image.rows();
        RectI[] rects = new RectI[12];
        int questionCount = this.questionCount;
        // The column count is questionCount divided by ten, rounded up. For example 45 gives 4
        // remainder 5, so 5 columns; 120 gives exactly 12.
        int questionsPerCol = questionCount % 10;
        int columns = questionCount / 10;
        if (questionsPerCol != 0) {
            columns += 1;
        }
        for (int col = 0; col < columns; col += 1) {
            // Columns 0-3 fill the band from a quarter of the height down to rowPosition(image, 2,
            // 4). Columns 4-7 fill the next band and 8-11 reach the bottom edge. Subtracting 4 or
            // 8 reuses the same four horizontal slots, so col 6 spans columnStart slots 2 to 3.
            if (col < 4) {
                double x1 = StringUtils.columnStart(image, 4, col);
                double y1 = image.rows() / 4;
                PointD start = new PointD(x1, y1);
                double x2 = StringUtils.columnStart(image, 4, col + 1);
                double y2 = StringUtils.rowPosition(image, 2, 4);
                PointD end = new PointD(x2, y2);
                rects[col] = new RectI(start, end);
                cells[col] = new Mat(rects[col].width, rects[col].height, MatType.DEFAULT);
                cells[col] = image.submat(rects[col]);
            } else if (col < 8) {
                double x1 = StringUtils.columnStart(image, 4, col - 4);
                double y1 = StringUtils.rowPosition(image, 2, 4);
                PointD start = new PointD(x1, y1);
                double x2 = StringUtils.columnStart(image, 4, col - 3);
                double y2 = StringUtils.rowPosition(image, 3, 4);
                PointD end = new PointD(x2, y2);
                rects[col] = new RectI(start, end);
                cells[col] = new Mat(rects[col].width, rects[col].height, MatType.DEFAULT);
                cells[col] = image.submat(rects[col]);
            } else {
                double x1 = StringUtils.columnStart(image, 4, col - 8);
                double y1 = StringUtils.rowPosition(image, 3, 4);
                PointD start = new PointD(x1, y1);
                double x2 = StringUtils.columnStart(image, 4, col - 7);
                double y2 = image.rows();
                PointD end = new PointD(x2, y2);
                rects[col] = new RectI(start, end);
                cells[col] = new Mat(rects[col].width, rects[col].height, MatType.DEFAULT);
                cells[col] = image.submat(rects[col]);
            }
            // The bubble side scales with the cell width. A 300-pixel-wide cell gives 300 * 14 /
            // 131.819, about 31.86 pixels.
            double bubbleArea = cells[col].cols() * 14;
            double bubbleSize = bubbleArea / 131.819;
            cells[col] = new Mat(rects[col].width, rects[col].height, MatType.DEFAULT);
            cells[col] = image.submat(rects[col]);
            double width = cells[col].cols();
            double offsetY = StringUtils.centeredOffset(bubbleSize, 4.0, width, width, 2.0);
            double height = cells[col].rows();
            double offsetX = StringUtils.centeredOffset(bubbleSize, 10.0, height, height, 2.0);
            // Each column has ten row slots. The index test skips slots past the last question, so
            // with 45 questions column 4 draws only rows 0-4.
            for (int row = 0; row < 10; row += 1) {
                if ((col * 10) + row < this.questionCount) {
                    // The point carries the vertical position in x and the horizontal position in
                    // y. drawBubble reads finalPoint.y as horizontal, and the marker gets the same
                    // point, so both calls depend on this swapped order.
                    PointD point = new PointD(rects[col].y + offsetX, rects[col].x + offsetY);
                    int index = col * 10 + row;
                    drawBubble(point, bubbleSize, row, image, this.correctAnswers.charAt(index));
                    // Marks go onto this.image, which onResume makes the same Mat as the
                    // parameter. The return value for this row, computed from the key character
                    // and the recorded character, is added to correctCount.
                    correctCount += marker.drawAnswerMarks(new PointD(rects[col].y + offsetX, rects[col].x + offsetY), 4, bubbleSize, row, this.image, this.answerKey.charAt(index), this.correctAnswers.charAt(index));
                }
            }
        }
        double points = maxPoints;
        double total = this.questionCount;
        double correct = correctCount;
        // Rounds the points to two decimals. With 37 correct of 50 and maxPoints 10: 37 * 0.2 =
        // 7.4, times 100 gives 740, so score is 7.4. With zero questions no column runs, 0 times
        // the infinite ratio is NaN, and Math.round gives 0.
        double rounded = Math.round(correct * (points / total) * 100.0);
        score = rounded / 100.0;
        double yPos = StringUtils.rowPosition(image, 13, 60);
        double obtained = score;
        double max = maxScore;
        double resultScore = StringUtils.scaleScore(max, obtained, max, 10.0);
        // Whole scores print without decimals. A score of 7.4 gives 74 % 10 = 4 and prints as a
        // double; 8.0 gives 80 % 10 = 0 and prints "8". When resultScore equals maxScore, maxScore
        // itself is printed, as a float or as an int by the same test.
        if (resultScore != maxScore) {
            if (obtained * 10.0 % 10.0 != 0.0) {
                String text = StringUtils.concatDouble(new StringBuilder(), score, "");
                double xPos = image.cols() / 34;
                Imgproc.putText(image, text, new PointD(xPos, yPos), 0, 2.3, textColor, 5);
            } else {
                String text = StringUtils.concatInt(new StringBuilder(), (int) score, "");
                double xPos = image.cols() / 34;
                Imgproc.putText(image, text, new PointD(xPos, yPos), 0, 2.3, textColor, 5);
            }
        } else if (obtained * 10.0 % 10.0 != 0.0) {
            String text = StringUtils.concatFloat(new StringBuilder(), maxScore, "");
            double xPos = image.cols() / 34;
            Imgproc.putText(image, text, new PointD(xPos, yPos), 0, 2.3, textColor, 5);
        } else {
            String text = StringUtils.concatInt(new StringBuilder(), (int) maxScore, "");
            double xPos = image.cols() / 34;
            Imgproc.putText(image, text, new PointD(xPos, yPos), 0, 2.3, textColor, 5);
        }

        // verdict text by share of the maximum score
        if (resultScore == maxScore) {
            String verdict = getResources().getString(R.string.grade_excellent);
            double xPos = image.cols() / 5;
            Imgproc.putText(image, verdict, new PointD(xPos, yPos), 7, 2.5, textColor, 4);
        }
        // Bands of maxScore: equal is excellent, [0.8, 1) good, [0.65, 0.8) fair, [0.5, 0.65)
        // average, [0.3, 0.5) below average and under 0.3 weak. At most one band matches, and a
        // value above maxScore matches none, so no verdict is drawn then.
        if (resultScore >= ((double) maxScore) * 0.8
                && resultScore < maxScore) {
            String verdict = getResources().getString(R.string.grade_good);
            double xPos = image.cols() / 5;
            Imgproc.putText(image, verdict, new PointD(xPos, yPos), 7, 2.5, textColor, 4);
        }
        if (resultScore < ((double) maxScore) * 0.8) {
            if (resultScore >= ((double) maxScore) * 0.65) {
                String verdict = getResources().getString(R.string.grade_fair);
                double xPos = image.cols() / 5;
                Imgproc.putText(image, verdict, new PointD(xPos, yPos), 7, 2.5, textColor, 4);
            }
        }

        if (resultScore < ((double) maxScore) * 0.65) {
            if (resultScore >= ((double) maxScore) * 0.5) {
                String verdict = getResources().getString(R.string.grade_average);
                double xPos = image.cols() / 5;
                Imgproc.putText(image, verdict, new PointD(xPos, yPos), 7, 2.5, textColor, 4);
            }
        }


        if (resultScore < ((double) maxScore) * 0.5) {
            if (resultScore >= ((double) maxScore) * 0.3) {
                String verdict = getResources().getString(R.string.grade_below_average);
                double xPos = image.cols() / 5;
                Imgproc.putText(image, verdict, new PointD(xPos, yPos), 7, 2.5, textColor, 4);
            }
        }
        if (resultScore < ((double) maxScore) * 0.3) {
            String verdict = getResources().getString(R.string.grade_weak);
            double xPos = image.cols() / 5;
            Imgproc.putText(image, verdict, new PointD(xPos, yPos), 7, 2.5, textColor, 4);
        }


        // Cleared so the next key or sheet counts from zero; onResume clears it again after each
        // key.
        correctCount = 0;
    }

    /**
     * Regrades a sheet whose questions sit in up to five columns of ten across the lower half of
     * the image. cells and rects hold five entries, so questionCount must be at most 50. Scoring,
     * printing and verdicts follow the same rules as drawFormA.
     */
    public void drawFormB(Mat image) {
        cells = new Mat[5];
        double imgW = image.cols();
        double imgH = image.rows();
        RectI[] rects = new RectI[5];
        int questionCount = this.questionCount;
        int questionsPerCol = questionCount % 10;
        int columns = questionCount / 10;
        if (questionsPerCol != 0) {
            columns += 1;
        }
        for (int col = 0; col < columns; col += 1) {
            double colIndex = col;
            // The same width pageW sets both the left edge (col * pageW) and the right edge ((col
            // + 1) * pageW), so neighbouring columns share an edge.
            double pageW = StringUtils.columnWidth(imgW, imgW, 5.0, colIndex);
            PointD start = new PointD(colIndex * pageW, imgH / 2.0);
            double nextIndex = col + 1;
            // The rectangle runs from half the height down to three pixels above the bottom edge.
            PointD end = new PointD(nextIndex * pageW, imgH - 3.0);
            rects[col] = new RectI(start, end);
            cells[col] = new Mat(rects[col].width, rects[col].height, MatType.DEFAULT);
            cells[col] = image.submat(rects[col]);
            double bubbleArea = cells[col].cols() * 14;
            // For a 250-pixel cell the bubble side is 250 * 14 / 105.4552, about 33.19 pixels.
            double bubbleSize = bubbleArea / 105.45519999999999;
            double cellWidth = cells[col].cols();
            double offsetY = StringUtils.centeredOffset(bubbleSize, 4.0, cellWidth, cellWidth, 2.0);
            double cellHeight = cells[col].rows();
            double offsetX = StringUtils.centeredOffset(bubbleSize, 10.0, cellHeight, cellHeight, 2.0);
            for (int row = 0; row < 10; row += 1) {
                int index = col * 10 + row;
                if (index < this.questionCount) {
                    // Vertical position in x and horizontal in y, the order drawBubble and
                    // drawAnswerMarks expect.
                    PointD point = new PointD(rects[col].y + offsetX, rects[col].x + offsetY);
                    drawBubble(point, bubbleSize, row, image, this.correctAnswers.charAt(index));
                    correctCount += marker.drawAnswerMarks(new PointD(rects[col].y + offsetX, rects[col].x + offsetY), 4, bubbleSize, row, this.image, this.answerKey.charAt(index), this.correctAnswers.charAt(index));
                }
            }
        }
        double points = maxPoints;
        double total = this.questionCount;
        double correct = correctCount;
        // Two-decimal rounding as in drawFormA: 23 correct of 40 with maxPoints 10 gives 5.75.
        double rounded = Math.round(correct * (points / total) * 100.0);
        score = rounded / 100.0;
        // The score line sits at rowPosition(image, 13, 30), while drawFormA uses 13, 60.
        double yPos = StringUtils.rowPosition(image, 13, 30);
        double obtained = score;
        double max = maxScore;
        double resultScore = StringUtils.scaleScore(max, obtained, max, 10.0);
        // When resultScore equals maxScore, maxScore is printed instead of score, with the same
        // whole-number test.
        if (resultScore != maxScore) {
            if (obtained * 10.0 % 10.0 != 0.0) {
                String text = StringUtils.concatDouble(new StringBuilder(), score, "");
                double xPos = image.cols() / 34;
                Imgproc.putText(image, text, new PointD(xPos, yPos), 0, 2.3, textColor, 5);
            } else {
                String text = StringUtils.concatInt(new StringBuilder(), (int) score, "");
                double xPos = image.cols() / 34;
                Imgproc.putText(image, text, new PointD(xPos, yPos), 0, 2.3, textColor, 5);
            }
        } else if (obtained * 10.0 % 10.0 != 0.0) {
            String text = StringUtils.concatFloat(new StringBuilder(), maxScore, "");
            double xPos = image.cols() / 34;
            Imgproc.putText(image, text, new PointD(xPos, yPos), 0, 2.3, textColor, 5);
        } else {
            String text = StringUtils.concatInt(new StringBuilder(), (int) maxScore, "");
            double xPos = image.cols() / 34;
            Imgproc.putText(image, text, new PointD(xPos, yPos), 0, 2.3, textColor, 5);
        }

        if (resultScore == maxScore) {
            String verdict = getResources().getString(R.string.grade_excellent);
            double xPos = image.cols() / 5;
            Imgproc.putText(image, verdict, new PointD(xPos, yPos), 7, 2.5, textColor, 4);
        }
        // Same verdict bands as drawFormA; a resultScore above maxScore draws no verdict.
        if (resultScore >= ((double) maxScore) * 0.8
                && resultScore < maxScore) {
            String verdict = getResources().getString(R.string.grade_good);
            double xPos = image.cols() / 5;
            Imgproc.putText(image, verdict, new PointD(xPos, yPos), 7, 2.5, textColor, 4);
        }
        if (resultScore < ((double) maxScore) * 0.8) {
            if (resultScore >= ((double) maxScore) * 0.65) {
                String verdict = getResources().getString(R.string.grade_fair);
                double xPos = image.cols() / 5;
                Imgproc.putText(image, verdict, new PointD(xPos, yPos), 7, 2.5, textColor, 4);
            }
        }

        if (resultScore < ((double) maxScore) * 0.65) {
            if (resultScore >= ((double) maxScore) * 0.5) {
                String verdict = getResources().getString(R.string.grade_average);
                double xPos = image.cols() / 5;
                Imgproc.putText(image, verdict, new PointD(xPos, yPos), 7, 2.5, textColor, 4);
            }
        }


        if (resultScore < ((double) maxScore) * 0.5) {
            if (resultScore >= ((double) maxScore) * 0.3) {
                String verdict = getResources().getString(R.string.grade_below_average);
                double xPos = image.cols() / 5;
                Imgproc.putText(image, verdict, new PointD(xPos, yPos), 7, 2.5, textColor, 4);
            }
        }
        if (resultScore < ((double) maxScore) * 0.3) {
            String verdict = getResources().getString(R.string.grade_weak);
            double xPos = image.cols() / 5;
            Imgproc.putText(image, verdict, new PointD(xPos, yPos), 7, 2.5, textColor, 4);
        }
        // Reset so the caller's next key starts from zero.
        correctCount = 0;
    }

    /**
     * Regrades a sheet whose questions sit in up to six full-height columns of ten. cells and
     * rects hold six entries, so questionCount must be at most 60. Scoring, printing and verdicts
     * follow drawFormA.
     */
    public void drawFormC(Mat image) {
        this.cells = new Mat[6];
        double width = image.cols();
        image.rows();
        RectI[] rects = new RectI[6];
        int questionCount = this.questionCount;
        int questionsPerCol = questionCount % 10;
        int columns = questionCount / 10;
        if (questionsPerCol != 0) {
            columns += 1;
        }
        for (int col = 0; col < columns; col += 1) {
            double colIndex = col;
            // The same colWidth fixes both edges of each column, so the columns abut from the top
            // of the image to the bottom.
            double colWidth = StringUtils.columnWidth(width, width, 6.0, colIndex);
            PointD start = new PointD(colIndex * colWidth, 0.0);
            double nextIndex = col + 1;
            double height = image.rows();
            PointD end = new PointD(nextIndex * colWidth, height);
            rects[col] = new RectI(start, end);

            cells[col] = new Mat(rects[col].width, rects[col].height, MatType.DEFAULT);
            cells[col] = image.submat(rects[col]);
            // The bubble side is 14 times the ratio of the cell width to one sixth of the image
            // width. A 600-pixel image with 100-pixel cells gives 100 * 14 / 100 = 14.
            double bubbleSize = cells[col].cols() * 14 / (image.cols() / 6.0);
            double cellWidth = cells[col].cols();
            double offsetY = StringUtils.centerMargin(bubbleSize, bubbleSize, 4.0, cellWidth, cellWidth, 2.0);
            double cellHeight = cells[col].rows();
            double offsetX = StringUtils.centerMargin(bubbleSize, bubbleSize, 10.0, cellHeight, cellHeight, 2.0);
            for (int row = 0; row < 10; row += 1) {
                int index = col * 10 + row;
                if (index < this.questionCount) {
                    PointD point = new PointD(rects[col].y + offsetX, rects[col].x + offsetY);
                    this.drawBubble(point, bubbleSize, row, image, this.correctAnswers.charAt(index));
                    // Adds this row's drawAnswerMarks result to correctCount, written in two
                    // steps.
                    int calcCorrect = this.correctCount;
                    int marksCount = this.marker.drawAnswerMarks(new PointD(rects[col].y + offsetX, rects[col].x + offsetY), 4, bubbleSize, row, this.image, this.answerKey.charAt(index), this.correctAnswers.charAt(index));
                    this.correctCount = calcCorrect + marksCount;
                }
            }
        }
        double points = this.maxPoints;
        double total = this.questionCount;
        double correct = this.correctCount;
        double rounded = Math.round(correct * (points / total) * 100.0);
        // Same two-decimal rounding as the other forms.
        this.score = rounded / 100.0;
        double yPos = StringUtils.rowPosition(image, 13, 30);
        double obtained = this.score;
        double max = this.maxScore;
        double resultScore = StringUtils.scaleScore(max, obtained, max, 10.0);
        if (resultScore != this.maxScore) {
            if (obtained * 10.0 % 10.0 != 0.0) {
                String text = StringUtils.concatDouble(new StringBuilder(), this.score, "");
                double xPos = image.cols() / 34;
                Imgproc.putText(image, text, new PointD(xPos, yPos), 0, 2.3, this.textColor, 5);
            } else {
                String text = StringUtils.concatInt(new StringBuilder(), (int) this.score, "");
                double xPos = image.cols() / 34;
                Imgproc.putText(image, text, new PointD(xPos, yPos), 0, 2.3, this.textColor, 5);
            }
        } else if (obtained * 10.0 % 10.0 != 0.0) {
            String text = StringUtils.concatFloat(new StringBuilder(), this.maxScore, "");
            double xPos = image.cols() / 34;
            Imgproc.putText(image, text, new PointD(xPos, yPos), 0, 2.3, this.textColor, 5);
        } else {
            String text = StringUtils.concatInt(new StringBuilder(), (int) this.maxScore, "");
            double xPos = image.cols() / 34;
            Imgproc.putText(image, text, new PointD(xPos, yPos), 0, 2.3, this.textColor, 5);
        }

        if (resultScore == this.maxScore) {
            String verdict = this.getResources().getString(R.string.grade_excellent);
            double xPos = image.cols() / 5;
            Imgproc.putText(image, verdict, new PointD(xPos, yPos), 7, 2.5, this.textColor, 4);
        }

        // Verdict bands as in drawFormA: [0.8, 1) of maxScore is good, down to weak below 0.3.
        if (resultScore >= (double) this.maxScore * 0.8 && resultScore < (double) this.maxScore) {
            String verdict = this.getResources().getString(R.string.grade_good);
            double xPos = image.cols() / 5;
            Imgproc.putText(image, verdict, new PointD(xPos, yPos), 7, 2.5, this.textColor, 4);
        }

        if (resultScore < (double) this.maxScore * 0.8) {
            if (resultScore >= (double) this.maxScore * 0.65) {
                String verdict = this.getResources().getString(R.string.grade_fair);
                double xPos = image.cols() / 5;
                Imgproc.putText(image, verdict, new PointD(xPos, yPos), 7, 2.5, this.textColor, 4);
            }
        }

        if (resultScore < (double) this.maxScore * 0.65) {
            if (resultScore >= (double) this.maxScore * 0.5) {
                String verdict = this.getResources().getString(R.string.grade_average);
                double xPos = image.cols() / 5;
                Imgproc.putText(image, verdict, new PointD(xPos, yPos), 7, 2.5, this.textColor, 4);
            }
        }

        if (resultScore < (double) this.maxScore * 0.5) {
            if (resultScore >= (double) this.maxScore * 0.3) {
                String verdict = this.getResources().getString(R.string.grade_below_average);
                double xPos = image.cols() / 5;
                Imgproc.putText(image, verdict, new PointD(xPos, yPos), 7, 2.5, this.textColor, 4);
            }
        }

        if (resultScore < (double) this.maxScore * 0.3) {
            String verdict = this.getResources().getString(R.string.grade_weak);
            double xPos = image.cols() / 5;
            Imgproc.putText(image, verdict, new PointD(xPos, yPos), 7, 2.5, this.textColor, 4);
        }

        // Cleared so later keys or records start counting at zero.
        this.correctCount = 0;
    }

    /**
     * Loads the settings and stores, then prepares the progress views before onResume starts
     * regrading. The stored counts and totals come from here and are not re-read.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_cham_lai_bai);
        // Flag value 1024 is the window's fullscreen flag.
        getWindow().setFlags(1024, 1024);
        this.marker = new AnswerSheetScanner();
        this.settings = new QuizPrefs(this);
        this.examId = this.settings.getId();
        this.maxScore = this.settings.getMaxScore();
        // questionCount sets every column count and loop bound, and every answer string used per
        // question must be at least this long.
        this.questionCount = this.settings.getSocau();
        this.formCode = this.settings.getCode();
        this.settings.getHeso();

        try {
            // The stores are shared through the LopActivity statics. If reading them throws or
            // one is null, this activity builds its own.
            this.resultManager = LopActivity.scoreStore;
            this.keyStore = LopActivity.detailDatabase;
            this.examDatabase = LopActivity.quizDao;
            if (this.resultManager == null || this.keyStore == null || this.examDatabase == null) {
                this.resultManager = new ScoreStore(this);
                this.keyStore = new DetailDatabase(this);
                this.examDatabase = new QuizDao(this);
            }
        } catch (Exception e) {
            this.resultManager = new ScoreStore(this);
            this.keyStore = new DetailDatabase(this);
            this.examDatabase = new QuizDao(this);
        }
        this.progressBar = (ProgressBar) this.findViewById(R.id.regrade_progress);
        // With zero results the loop in onResume never runs and doneCount equals totalCount, so
        // the done message shows at once.
        this.totalCount = this.resultManager.countResults(this.examId);
        this.progressBar.setMax(this.totalCount);
        this.progressText = (TextView) this.findViewById(R.id.regrade_progress_text);
        this.scoreText = (TextView) this.findViewById(R.id.regrade_score_text);
        this.progressBar.setProgress(0);
    }

    /**
     * Runs all regrading synchronously when OpenCV is already available. For each record it
     * regrades against each matching key, saves the sheet, writes the score and updates the
     * progress views, then schedules finish.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Regrading runs only once OpenCV is loaded. Otherwise the load starts with
        // progressListener, and no finish is scheduled.
        if (OpenCVLoader.initDebug()) {
            this.progressListener.onManagerConnected(0);
            ArrayList<ResultRecord> results = this.resultManager.getResults(this.examId);

            for (int index = 0; index < results.size(); index++) {
                ResultRecord r = results.get(index);
                // Non-numeric score text makes parseDouble throw. This parsed value is what gets
                // written back if no layout branch regrades the record.
                this.score = Double.parseDouble(r.score);
                this.correctAnswers = r.answers;
                this.studentCode = new String();
                this.studentName = r.code;
                this.sheetId = r.studentNumber;
                // The record's code becomes studentCode, whose first two characters select the
                // matching keys below.
                this.studentCode = StringUtils.concatText(new StringBuilder(), this.studentName, "");
                this.image = new Mat();
                StringBuilder sb = new StringBuilder();
                StringUtils.appendPrefix(sb, "/.hinhcuatao/contest");
                // The image path joins the prefixed folder for this exam id, the HS folder of the
                // record's student number and the image file name.
                String imagePath = StringUtils.concatText(sb.append(this.examId).append("/HS"), r.studentNumber, "/cloneOG.jpeg");
                Environment.getExternalStorageDirectory().toString();
                // Flag 1 loads the image as three-channel colour. A missing or unreadable file
                // gives an empty Mat.
                this.image = Imgcodecs.imread(imagePath, 1);
                this.sheetWriter = new ImageStore();
                this.studentAnswers = new String[this.questionCount];
                for (int slot = 0; slot < this.questionCount; ++slot) {
                    this.studentAnswers[slot] = new String();
                }
                this.answerKey = new String();
                int count = this.questionCount;
                this.answerSlots = new String[count];
                this.studentAnswers = new String[count];
                for (int slot = 0; slot < this.questionCount; ++slot) {
                    this.answerSlots[slot] = new String();
                }
                // Keys are reloaded for every record, so each record is matched against the full
                // current key list.
                this.keys = this.keyStore.getKeys(this.examId);
                // workImage aliases image, so drawing on the sheet changes the Mat that saveImage
                // writes.
                this.workImage = this.image;
                this.sheetWriter.fillAnswers(this.correctAnswers, this.answerSlots, this.questionCount);
                QuizDao quizDao = this.examDatabase;
                // The assignment inside the expression also stores the readable database on
                // quizDao before the distinct query for the row whose ID equals examId.
                Cursor cursor = (quizDao.database = quizDao.helper.getReadableDatabase())
                        .query(true, "BaiKiemTra",
                        new String[]{"ID", "tenbai", "form", "socau", "maxscore", "logo", "CID", "heso", "CODE",
                        "multi"}, "ID=?", new String[]{StringUtils.concatPrefix("", this.examId)}, null, null, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                }
                // Only the maxscore column is kept. The other parses run and discard their
                // results, but a non-integer in those columns still throws NumberFormatException.
                // If no row exists, getString throws because the cursor has no current row.
                Integer.parseInt(cursor.getString(0));
                cursor.getString(1);
                Integer.parseInt(cursor.getString(2));
                Integer.parseInt(cursor.getString(3));
                float maxPoints = Float.parseFloat(cursor.getString(4));
                Integer.parseInt(cursor.getString(5));
                Integer.parseInt(cursor.getString(6));
                Integer.parseInt(cursor.getString(7));
                cursor.getString(8);
                Integer.parseInt(cursor.getString(9));
                cursor.close();
                this.maxPoints = maxPoints;
                // Every key whose code shares the first two characters with studentCode is applied
                // in turn to the same sheet. With several matches the last one sets score; with
                // none, score stays the stored value.
                for (int keyIndex = 0; keyIndex < this.keys.size(); keyIndex++) {
                    if (this.keys.get(keyIndex).code.charAt(0) == this.studentCode.charAt(0) && this.keys.get(keyIndex).code.charAt(1) == this.studentCode.charAt(1)) {
                        this.answerKey = this.keys.get(keyIndex).answers;
                        this.sheetWriter.fillAnswers(this.answerKey, this.studentAnswers, this.questionCount);
                        Mat sheet = this.workImage;
                        // The form code picks the layout. The branches are separate ifs over
                        // distinct codes, so at most one layout runs per key, and a code matching
                        // none leaves score unchanged.
                        if (this.formCode.equals("WSZ40") || this.formCode.equals("ESZ40")) {
                            this.cells = new Mat[5];
                            double sheetWidth = sheet.cols();
                            double sheetHeight = sheet.rows();
                            RectI[] rects = new RectI[5];
                            int total = this.questionCount;
                            // Eight questions per column here. 40 questions give 5 columns, and
                            // cells holds five, so this layout takes at most 40.
                            int remainder = total % 8;
                            int columns = total / 8;
                            if (remainder != 0) {
                                columns++;
                            }
                            for (int col = 0; col < columns; col++) {
                                double colIndex = col;
                                // Columns are one sixth of the sheet width, so five columns leave
                                // the last sixth unused.
                                double colWidth = sheetWidth / 6.0;
                                PointD start = new PointD(colIndex * colWidth, 0.0);
                                double nextIndex = col + 1;
                                PointD end = new PointD(nextIndex * colWidth, sheetHeight);
                                rects[col] = new RectI(start, end);
                                this.cells[col] = new Mat(rects[col].width, rects[col].height, MatType.DEFAULT);
                                this.cells[col] = sheet.submat(rects[col]);
                                double bubbleSize = StringUtils.computeBubbleSize(sheet, 6, this.cells[col].cols() * 14, 4, 3);
                                double cellWidth = this.cells[col].cols();
                                // Centers the bubble grid in the cell: a 100-pixel cell with
                                // 14-pixel bubbles gives (100 - 56) / 2 = 22.
                                double offsetY = (cellWidth - bubbleSize * 4.0) / 2.0;
                                double cellHeight = this.cells[col].rows();
                                double offsetX = (cellHeight - bubbleSize * 10.0) / 2.0;
                                for (int row = 0; row < 8; row++) {
                                    int question = col * 8 + row;
                                    if (question < this.questionCount) {
                                        // The vertical coordinate is the rectangle top plus two
                                        // bubble heights, offsetY and 7 pixels. The horizontal one
                                        // is the rectangle left plus offsetX minus 6 pixels, still
                                        // in the swapped x/y order.
                                        double shift = bubbleSize * 2.0;
                                        this.drawBubble(new PointD(rects[col].y + shift + offsetY + 7.0, rects[col].x + offsetX - 6.0), bubbleSize, row, sheet, this.correctAnswers.charAt(question));
                                        this.correctCount += this.marker.drawAnswerMarks(new PointD(rects[col].y + shift + offsetY + 7.0, rects[col].x + offsetX - 6.0), 4, bubbleSize, row, sheet,
                                                this.answerKey.charAt(question), this.correctAnswers.charAt(question));
                                    }
                                }
                            }
                            double points = this.maxPoints;
                            double questions = this.questionCount;
                            double ratio = StringUtils.quotient(questions, questions, questions, questions, points, questions);
                            double correct = this.correctCount;
                            double rounded = StringUtils.roundedProduct(correct, correct, correct, correct, correct, ratio, 100.0);
                            this.score = StringUtils.quotient(rounded, rounded, rounded, rounded, rounded, 100.0);
                            // The score is drawn a fifth of the way down the sheet. This layout
                            // prints no verdict text.
                            double yPos = sheet.rows() / 5;
                            double xPos = StringUtils.columnPosition(sheet, 7, 12);
                            double obtained = this.score;
                            // Compares points scaled by maxPoints to maxScore. With maxPoints 10,
                            // a score of 10 gives 10, which equals a maxScore of 10, so maxScore
                            // is printed.
                            if (obtained / this.maxPoints * 10.0 != this.maxScore) {
                                if (obtained * 10.0 % 10.0 != 0.0) {
                                    String text = StringUtils.concatDouble(new StringBuilder(), this.score, "");
                                    Imgproc.putText(sheet, text, new PointD(xPos, yPos), 0, 2.3, this.textColor, 5);
                                } else {
                                    String text = StringUtils.concatInt(new StringBuilder(), (int) this.score, "");
                                    Imgproc.putText(sheet, text, new PointD(xPos, yPos), 0, 2.3, this.textColor, 5);
                                }
                            } else if (obtained * 10.0 % 10.0 != 0.0) {
                                String text = StringUtils.concatFloat(new StringBuilder(), this.maxScore, "");
                                Imgproc.putText(sheet, text, new PointD(xPos, yPos), 0, 2.3, this.textColor, 5);
                            } else {
                                String text = StringUtils.concatInt(new StringBuilder(), (int) this.maxScore, "");
                                Imgproc.putText(sheet, text, new PointD(xPos, yPos), 0, 2.3, this.textColor, 5);
                            }
                            this.correctCount = 0;
                        }
                        // Eight per column over four cells, so this layout takes at most 32
                        // questions, again in sixth-width columns.
                        if (this.formCode.equals("EFZ32") || this.formCode.equals("EHZ32")) {
                            this.cells = new Mat[4];
                            double sheetWidth = sheet.cols();
                            double sheetHeight = sheet.rows();
                            RectI[] rects = new RectI[4];
                            int total = this.questionCount;
                            int remainder = total % 8;
                            int columns = total / 8;
                            if (remainder != 0) {
                                columns++;
                            }
                            for (int col = 0; col < columns; col++) {
                                double colIndex = col;
                                double colWidth = sheetWidth / 6.0;
                                PointD start = new PointD(colIndex * colWidth, 0.0);
                                double nextIndex = col + 1;
                                PointD end = new PointD(nextIndex * colWidth, sheetHeight);
                                rects[col] = new RectI(start, end);
                                this.cells[col] = new Mat(rects[col].width, rects[col].height, MatType.DEFAULT);
                                this.cells[col] = sheet.submat(rects[col]);
                                double bubbleSize = StringUtils.computeBubbleSize(sheet, 6, this.cells[col].cols() * 14, 4, 3);
                                double cellWidth = this.cells[col].cols();
                                double offsetY = (cellWidth - bubbleSize * 4.0) / 2.0;
                                double cellHeight = this.cells[col].rows();
                                double offsetX = (cellHeight - bubbleSize * 10.0) / 2.0;
                                for (int row = 0; row < 8; row++) {
                                    int question = col * 8 + row;
                                    if (question < this.questionCount) {
                                        double shift = bubbleSize * 2.0;
                                        this.drawBubble(new PointD(rects[col].y + shift + offsetY + 7.0, rects[col].x + offsetX - 6.0), bubbleSize, row, sheet, this.correctAnswers.charAt(question));
                                        // Marks go onto this.image, the same Mat as sheet.
                                        this.correctCount += this.marker.drawAnswerMarks(new PointD(rects[col].y + shift + offsetY + 7.0, rects[col].x + offsetX - 6.0), 4, bubbleSize, row, this.image,
                                                this.answerKey.charAt(question), this.correctAnswers.charAt(question));
                                    }
                                }
                            }
                            double points = this.maxPoints;
                            double questions = this.questionCount;
                            double ratio = StringUtils.quotient(questions, questions, questions, questions, points, questions);
                            double correct = this.correctCount;
                            double rounded = StringUtils.roundedProduct(correct, correct, correct, correct, correct, ratio, 100.0);
                            this.score = StringUtils.quotient(rounded, rounded, rounded, rounded, rounded, 100.0);
                            double yPos = sheet.rows() / 5;
                            double xPos = StringUtils.columnPosition(sheet, 7, 12);
                            double obtained = this.score;
                            if (obtained / this.maxPoints * 10.0 != this.maxScore) {
                                if (obtained * 10.0 % 10.0 != 0.0) {
                                    String text = StringUtils.concatDouble(new StringBuilder(), this.score, "");
                                    Imgproc.putText(sheet, text, new PointD(xPos, yPos), 0, 2.3, this.textColor, 5);
                                } else {
                                    String text = StringUtils.concatInt(new StringBuilder(), (int) this.score, "");
                                    Imgproc.putText(sheet, text, new PointD(xPos, yPos), 0, 2.3, this.textColor, 5);
                                }
                            } else if (obtained * 10.0 % 10.0 != 0.0) {
                                String text = StringUtils.concatFloat(new StringBuilder(), this.maxScore, "");
                                Imgproc.putText(sheet, text, new PointD(xPos, yPos), 0, 2.3, this.textColor, 5);
                            } else {
                                String text = StringUtils.concatInt(new StringBuilder(), (int) this.maxScore, "");
                                Imgproc.putText(sheet, text, new PointD(xPos, yPos), 0, 2.3, this.textColor, 5);
                            }
                            this.correctCount = 0;
                        }
                        // Ten per column in quarter-width columns across the lower half; four
                        // cells cap this layout at 40 questions.
                        if (this.formCode.equals("EFZ40") || this.formCode.equals("EHZ40") || this.formCode.equals("WFZ40")) {
                            this.cells = new Mat[4];
                            double sheetWidth = sheet.cols();
                            double sheetHeight = sheet.rows();
                            RectI[] rects = new RectI[4];
                            int total = this.questionCount;
                            int remainder = total % 10;
                            int columns = total / 10;
                            if (remainder != 0) {
                                columns++;
                            }
                            for (int col = 0; col < columns; col++) {
                                double colIndex = col;
                                double colWidth = sheetWidth / 4.0;
                                PointD start = new PointD(colIndex * colWidth, sheetHeight / 2.0);
                                double nextIndex = col + 1;
                                PointD end = new PointD(nextIndex * colWidth, sheetHeight);
                                rects[col] = new RectI(start, end);
                                this.cells[col] = new Mat(rects[col].width, rects[col].height, MatType.DEFAULT);
                                this.cells[col] = sheet.submat(rects[col]);
                                double bubbleArea = this.cells[col].cols() * 14;
                                // Bubble side as in drawFormA: a 200-pixel cell gives 2800 /
                                // 131.819, about 21.24.
                                double bubbleSize = StringUtils.quotient(bubbleArea, bubbleArea, bubbleArea, bubbleArea, bubbleArea, 131.819);
                                double cellWidth = this.cells[col].cols();
                                double offsetY = (cellWidth - bubbleSize * 4.0) / 2.0;
                                double cellHeight = this.cells[col].rows();
                                double offsetX = (cellHeight - bubbleSize * 10.0) / 2.0;
                                for (int row = 0; row < 10; row++) {
                                    int question = col * 10 + row;
                                    if (question < this.questionCount) {
                                        this.drawBubble(new PointD(rects[col].y + offsetX, rects[col].x + offsetY), bubbleSize, row, sheet, this.correctAnswers.charAt(question));
                                        this.correctCount += this.marker.drawAnswerMarks(new PointD(rects[col].y + offsetX, rects[col].x + offsetY), 4, bubbleSize, row, this.image, this.answerKey.charAt(question),
                                                this.correctAnswers.charAt(question));
                                    }
                                }
                            }
                            double points = this.maxPoints;
                            double questions = this.questionCount;
                            double ratio = StringUtils.quotient(questions, questions, questions, questions, points, questions);
                            double correct = this.correctCount;
                            double rounded = StringUtils.roundedProduct(correct, correct, correct, correct, correct, ratio, 100.0);
                            this.score = StringUtils.quotient(rounded, rounded, rounded, rounded, rounded, 100.0);
                            double yPos = StringUtils.rowPosition(sheet, 13, 30);
                            double obtained = this.score;
                            double max = this.maxScore;
                            // scaled maps score onto a ten-point scale, and fraction tests the
                            // tenths of that scaled value. A score of 7.5 with maxScore 10 gives
                            // scaled 7.5 and fraction 5, so "7.5" is printed.
                            double scaled = obtained / max * 10.0;
                            double fraction = scaled * 10.0 % 10.0;
                            // When scaled equals max, maxScore is printed as a whole number
                            // whatever its decimals.
                            if (scaled != max) {
                                if (fraction != 0.0) {
                                    String text = StringUtils.concatDouble(new StringBuilder(), this.score, "");
                                    double xPos = sheet.cols() / 34;
                                    Imgproc.putText(sheet, text, new PointD(xPos, yPos), 0, 2.3, this.textColor, 5);
                                } else {
                                    String text = StringUtils.concatInt(new StringBuilder(), (int) this.score, "");
                                    double xPos = sheet.cols() / 34;
                                    Imgproc.putText(sheet, text, new PointD(xPos, yPos), 0, 2.3, this.textColor, 5);
                                }
                            } else {
                                String text = StringUtils.concatInt(new StringBuilder(), (int) this.maxScore, "");
                                double xPos = sheet.cols() / 34;
                                Imgproc.putText(sheet, text, new PointD(xPos, yPos), 0, 2.3, this.textColor, 5);
                            }

                            // The verdict bands are measured on scaled against maxScore, with the
                            // same cut points as the drawForm methods.
                            if (scaled == this.maxScore) {
                                String verdict = this.getResources().getString(R.string.grade_excellent);
                                double xPos = sheet.cols() / 5;
                                Imgproc.putText(sheet, verdict, new PointD(xPos, yPos), 7, 2.5, this.textColor, 4);
                            }

                            if (scaled >= max * 0.8 && scaled < max) {
                                String verdict = this.getResources().getString(R.string.grade_good);
                                double xPos = sheet.cols() / 5;
                                Imgproc.putText(sheet, verdict, new PointD(xPos, yPos), 7, 2.5, this.textColor, 4);
                            }

                            if (scaled < 0.8 * max) {
                                if (scaled >= max * 0.65) {
                                    String verdict = this.getResources().getString(R.string.grade_fair);
                                    double xPos = sheet.cols() / 5;
                                    Imgproc.putText(sheet, verdict, new PointD(xPos, yPos), 7, 2.5, this.textColor, 4);
                                }
                            }

                            if (scaled < 0.65 * max) {
                                if (scaled >= max * 0.5) {
                                    String verdict = this.getResources().getString(R.string.grade_average);
                                    double xPos = sheet.cols() / 5;
                                    Imgproc.putText(sheet, verdict, new PointD(xPos, yPos), 7, 2.5, this.textColor, 4);
                                }
                            }

                            if (scaled < 0.5 * max) {
                                if (scaled >= max * 0.3) {
                                    String verdict = this.getResources().getString(R.string.grade_below_average);
                                    double xPos = sheet.cols() / 5;
                                    Imgproc.putText(sheet, verdict, new PointD(xPos, yPos), 7, 2.5, this.textColor, 4);
                                }
                            }

                            if (scaled < max * 0.3) {
                                String verdict = this.getResources().getString(R.string.grade_weak);
                                double xPos = sheet.cols() / 5;
                                Imgproc.putText(sheet, verdict, new PointD(xPos, yPos), 7, 2.5, this.textColor, 4);
                            }

                            this.correctCount = 0;
                        }
                        // 50-question codes use drawFormB, 60-question codes drawFormC and
                        // 120-question codes drawFormA, each drawing on the same sheet.
                        if (this.formCode.equals("EFZ50") || this.formCode.equals("EHZ50") || this.formCode.equals("WFZ50") || this.formCode.equals("ZPH50")) {
                            this.drawFormB(sheet);
                        }
                        if (this.formCode.equals("EFZ60") || this.formCode.equals("EHZ60") || this.formCode.equals("WFZ60")) {
                            this.drawFormC(sheet);
                        }
                        if (this.formCode.equals("EFZ120") || this.formCode.equals("EHZ120")) {
                            this.drawFormA(sheet);
                        }
                        // Cleared after each key, matching the resets inside the layouts.
                        this.correctCount = 0;
                    }
                }
                // Saves the marked sheet under HS plus the sheet id.
                this.sheetWriter.saveImage(StringUtils.newBuilder("HS").append(this.sheetId).toString(), "clone--", this.workImage);
                // Only the score changes; every other field is passed back as it was read from the
                // record.
                this.resultManager.updateResult(r.id, StringUtils.concatDouble(new StringBuilder(), this.score, ""), r.studentNumber, r.code, r.answers, r.studentName, r.className, r.examName, r.date, r.note);
                // Example: after 3 of 12 records the texts read "3 / 12" and "25.0%".
                int done = ++this.doneCount;
                this.progressBar.setProgress(done);
                String detail = this.doneCount + " / " + this.totalCount;
                String percentage = (float) this.doneCount / this.totalCount * 100.0f + "%";
                this.progressText.setText(detail);
                this.scoreText.setText(percentage);
            }

            // totalCount was counted in onCreate, so the done message needs the loop to have
            // processed exactly that many records.
            if (this.doneCount == this.totalCount) {
                this.progressText.setText(this.getResources().getString(R.string.regrade_done));
            }
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ChamLaiBaiActivity.this.finish();
                }
            }, 3000L);
        } else {
            // The asynchronous load reports through progressListener, which forwards non-zero
            // modes to the base callback.
            OpenCVLoader.initAsync("3.4.9", this, this.progressListener);
        }
    }


    // Outlines the answer row and circles every option contained in the decoded answer.
    public void drawBubble(PointD finalPoint, double bubbleSize, int row, Mat inputImage, char answer) {
        // Row row occupies one bubble height, starting at rowTop below the point's vertical
        // coordinate.
        double rowTop = bubbleSize * row;
        double rowBottom = bubbleSize * (row + 1);
        // The outline is four bubbles wide and one bubble high. With bubbleSize 30, point x 200, y
        // 100 and row 2, it spans (100, 260) to (220, 290).
        Imgproc.rectangle(inputImage, new PointD(finalPoint.y, finalPoint.x + rowTop), new PointD(finalPoint.y + bubbleSize * 4.0, finalPoint.x + rowBottom), highlightColor, 1);
        // An 'R' answer gets the outline only, with no circled option.
        if (answer != 'R') {
            String decodedAnswer = marker.decodeAnswer(answer);

            for (int part = 0; part < decodedAnswer.length(); part += 1) {
                // Character codes 65 to 69 are 'A' to 'E'. Each option in the decoded answer gets
                // its own circle, so several options can be circled in one row.
                if (decodedAnswer.charAt(part) == 65) {
                    double left = 0.0 * bubbleSize + finalPoint.y;
                    double top = finalPoint.x + rowTop;
                    double right = bubbleSize * 1.0 + finalPoint.y;
                    double bottom = finalPoint.x + rowBottom;
                    // For a positive bubbleSize the smaller value is always top and left. With the
                    // numbers above, 'B' gets left 130, top 260, centre (145, 275) and radius
                    // (int)(15 - 30/7) = 10.
                    int minTop = (int) (top < bottom ? top : bottom);
                    double minLeft = (int) (left < right ? left : right);
                    double radius = bubbleSize / 2.0;
                    Imgproc.circle(inputImage, new PointD(minLeft + radius, minTop + radius), (int) (radius - bubbleSize / 7.0), circleColor, 3);
                }
                if (decodedAnswer.charAt(part) == 66) {
                    double left = 1.0 * bubbleSize + finalPoint.y;
                    double top = finalPoint.x + rowTop;
                    double right = bubbleSize * 2.0 + finalPoint.y;
                    double bottom = finalPoint.x + rowBottom;
                    int minTop = (int) (top < bottom ? top : bottom);
                    double minLeft = (int) (left < right ? left : right);
                    double radius = bubbleSize / 2.0;
                    Imgproc.circle(inputImage, new PointD(minLeft + radius, minTop + radius), (int) (radius - bubbleSize / 7.0), circleColor, 3);
                }
                if (decodedAnswer.charAt(part) == 67) {
                    double left = bubbleSize * 2.0 + finalPoint.y;
                    double top = finalPoint.x + rowTop;
                    double right = bubbleSize * 3.0 + finalPoint.y;
                    double bottom = finalPoint.x + rowBottom;
                    int minTop = (int) (top < bottom ? top : bottom);
                    double minLeft = (int) (left < right ? left : right);
                    double radius = bubbleSize / 2.0;
                    Imgproc.circle(inputImage, new PointD(minLeft + radius, minTop + radius), (int) (radius - bubbleSize / 7.0), circleColor, 3);
                }
                if (decodedAnswer.charAt(part) == 68) {
                    // 'D' starts three bubbles in, right next to 'C' at two to three. 'E' starts
                    // at four, so its circle lies just right of the four-bubble outline.
                    double left = 3.0 * bubbleSize + finalPoint.y;
                    double top = finalPoint.x + rowTop;
                    double right = finalPoint.y + bubbleSize * 4.0;
                    double bottom = finalPoint.x + rowBottom;
                    int minTop = (int) (top < bottom ? top : bottom);
                    double minLeft = (int) (left < right ? left : right);
                    double radius = bubbleSize / 2.0;
                    Imgproc.circle(inputImage, new PointD(minLeft + radius, minTop + radius), (int) (radius - bubbleSize / 7.0), circleColor, 3);
                }
                if (decodedAnswer.charAt(part) == 69) {
                    double left = finalPoint.y + bubbleSize * 4.0;
                    double top = finalPoint.x + rowTop;
                    double right = 5.0 * bubbleSize + finalPoint.y;
                    double bottom = finalPoint.x + rowBottom;
                    int minTop = (int) (top < bottom ? top : bottom);
                    double minLeft = (int) (left < right ? left : right);
                    double radius = bubbleSize / 2.0;
                    Imgproc.circle(inputImage, new PointD(minLeft + radius, minTop + radius), (int) (radius - bubbleSize / 7.0), circleColor, 3);
                }
            }
        }
    }
}
