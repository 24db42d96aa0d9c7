/*
 * Lets the user edit the answer key of one exam code by hand and saves it back to the detail
 * database. onCreate reads the exam id, question count and answer mode from QuizPrefs, and finds
 * the saved record for the code passed in the intent. It then builds one KeyAnswer per question
 * from the key string into the static items list that the RecyclerView adapter shows. In mode 1
 * the key is also unpacked into the static answerGrid of five A to E flags per question, and the
 * confirm button packs the grid back into key characters; in mode 0 it joins the items' answers
 * instead. Saving deletes and re-inserts the record, then finish() clears items and returns
 * RESULT_OK.
 */
package ml.vnedu.exscanner.KeyDapAn;

import ml.vnedu.exscanner.R;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ml.vnedu.exscanner.SMajor.LopActivity;

import unnamed.BaseActivity;
import unnamed.ClickTarget;
import unnamed.DetailDatabase;
import unnamed.KeyAnswer;
import unnamed.KeyAnswerAdapter;
import unnamed.QuizPrefs;
import unnamed.ContestItem;

public class Activity_Key_Hand extends BaseActivity {

    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView recyclerView;
    public KeyAnswerAdapter adapter;

    /**
     * Comes from getMultiAnswers(): 0 saves the items' characters as they are, and any other value
     * goes through answerGrid and the two option tables.
     */
    public static int mode;
    /**
     * One row per question, with columns 0 to 4 for A to E; it is static, rebuilt in each onCreate
     * when mode is 1, and read by the confirm handler.
     */
    public static boolean[][] answerGrid;

    public ImageButton confirmButton, backButton;

    /**
     * optionChars and optionLabels are parallel: the character at index j in a stored key stands
     * for the label at index j, so both lists must keep the same order and length (33 entries
     * each).
     */
    public ArrayList<Character> optionChars;
    public ArrayList<String> optionLabels;
    public int examId, questCount;
    public QuizPrefs dbHelper;
    public String madeCode;
    public DetailDatabase db;
    public ArrayList<ContestItem> savedAnswers;
    /**
     * Stays at its default 0 unless findSavedAnswer matches a record.
     */
    public int selectedId; // id of the saved record for madeCode
    /**
     * A null key from the intent is replaced by one 'Z' per question before items are built, and
     * the confirm handler reads this field by class name to tell 'R' from 'X'.
     */
    public static String key = "";

    /**
     * This list is static, so it outlives the screen. finish(), onBackPressed() and DapanActivity
     * clear it, and onCreate clears it before filling, so mode 0 never reads stale entries by
     * index.
     */
    public static List<KeyAnswer> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_hand);
        // onBackPressed
        backButton = findViewById(R.id.back_key_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // receive intent
        dbHelper = new QuizPrefs(this);
        Intent mIntent = getIntent();

        examId = dbHelper.getId();
        dbHelper.getMaxScore();
        questCount = dbHelper.getSocau();
        dbHelper.getForm();
        dbHelper.getHeso();
        mode = dbHelper.getMultiAnswers();

        // If any step here throws, for example getKeys on a null shared database, the catch redoes
        // the same reads with a DetailDatabase opened by this screen.
        try{
            db = LopActivity.detailDatabase;
            key = mIntent.getStringExtra("key");
            madeCode = mIntent.getExtras().getString("made");
            // A missing code becomes a single space, so the title and the equals() checks in
            // findSavedAnswer never get null.
            if (madeCode == null) madeCode = " ";
            setTitle(getResources().getString(R.string.exam_code) + madeCode);
            savedAnswers = db.getKeys(examId);
            // Sets selectedId, the id the confirm handler deletes and then re-inserts under.
            findSavedAnswer(madeCode);
        }
        catch (Exception err){
            db = new DetailDatabase(this);
            key = mIntent.getStringExtra("key");
            madeCode = mIntent.getExtras().getString("made");
            if (madeCode == null) madeCode = " ";
            savedAnswers = db.getKeys(examId);
            setTitle(getResources().getString(R.string.exam_code) + madeCode);
            findSavedAnswer(madeCode);
        }
        if (mode == 1) {
            // Rows start all false, so without a key every question shows unchecked.
            answerGrid = new boolean[questCount][5];
            optionChars = new ArrayList<>();
            // set main Chars
            optionLabels = new ArrayList<>();

            // single
            optionChars.add('A');
            optionChars.add('B');
            optionChars.add('C');
            optionChars.add('D');
            optionChars.add('E');
            optionChars.add('Z');
            optionChars.add('R');
            // multiple
            optionChars.add('X');
            optionChars.add('Q');
            optionChars.add('W');
            optionChars.add('T');
            optionChars.add('Y');
            optionChars.add('U');
            optionChars.add('I');
            optionChars.add('O');
            optionChars.add('P');
            optionChars.add('S');
            optionChars.add('F');
            optionChars.add('G');
            optionChars.add('H');
            optionChars.add('J');
            optionChars.add('K');
            optionChars.add('L');
            optionChars.add('V');
            optionChars.add('M');
            optionChars.add('#');
            optionChars.add('%');
            optionChars.add('@');
            optionChars.add('+');
            optionChars.add('-');
            optionChars.add('*');
            optionChars.add('/');
            optionChars.add('?');
            optionLabels.add("A");
            optionLabels.add("B");
            optionLabels.add("C");
            optionLabels.add("D");
            optionLabels.add("E");
            optionLabels.add("Z");
            optionLabels.add("AllTrue");
            optionLabels.add("ABCDE");
            optionLabels.add("AB");
            optionLabels.add("AC");
            optionLabels.add("AD");
            optionLabels.add("AE");
            optionLabels.add("BC");
            optionLabels.add("BD");
            optionLabels.add("BE");
            optionLabels.add("CD");
            optionLabels.add("CE");
            optionLabels.add("DE");
            optionLabels.add("ABC");
            optionLabels.add("ABD");
            optionLabels.add("ABE");
            optionLabels.add("ACD");
            optionLabels.add("ACE");
            optionLabels.add("ADE");
            optionLabels.add("BCD");
            optionLabels.add("BCE");
            optionLabels.add("BDE");
            optionLabels.add("CDE");
            optionLabels.add("ABCD");
            optionLabels.add("ABCE");
            optionLabels.add("ABDE");
            optionLabels.add("BCDE");
            optionLabels.add("ACDE");
            for (int i = 0; i < questCount; i++)
                for (int j = 0; j < 5; j++) answerGrid[i][j] = false;
            // Each of the first questCount key characters is matched against optionChars. Because
            // the 33 characters are distinct, each adds at most one label, so quests.get(i) below
            // reads question i's label. Example: 'Q' is index 8, which gives the label "AB".
            if (mIntent.hasExtra("key")) {
                String keyText = key;
                ArrayList<String> quests = new ArrayList<>();
                // set answers as Chars
                for(int i = 0; i < questCount; i++){
                    for(int j = 0; j < optionChars.size(); j++){
                        if(keyText.charAt(i) == optionChars.get(j)) quests.add(optionLabels.get(j));
                    }
                }
                // Columns 0 to 4 are A to E. The AllTrue label sets all five; otherwise letters
                // other than A to E in a label set nothing.
                boolean[][] cucbutanh = new boolean[questCount][5];
                for (int i = 0; i < questCount; i++) {
                    for (int j = 0; j < 5; j++) cucbutanh[i][j] = quests.get(i).equals("AllTrue");
                    // For "AB" columns 0 and 1 become true. 'X' gives "ABCDE" and 'R' gives
                    // "AllTrue", so both check all five boxes, while "Z" checks none.
                    for (int j = 0; j < quests.get(i).length(); j++) {
                        if (quests.get(i).charAt(j) == 'A') cucbutanh[i][0] = true;
                        else if (quests.get(i).charAt(j) == 'B') cucbutanh[i][1] = true;
                        else if (quests.get(i).charAt(j) == 'C') cucbutanh[i][2] = true;
                        else if (quests.get(i).charAt(j) == 'D') cucbutanh[i][3] = true;
                        else if (quests.get(i).charAt(j) == 'E') cucbutanh[i][4] = true;
                    }
                }
                answerGrid = cucbutanh;
            }
        }
        confirmButton = findViewById(R.id.confirm_key_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With three questions answered 'A', 'Q' and 'Z', exportKey is "AQZ"; items must
                // hold at least questCount entries.
                if(mode == 0){
                    String exportKey = "";
                    for(int i = 0; i < questCount; i++) exportKey += items.get(i).answer;

                    // delete old record & insert another one
                    db.delete(selectedId);

                    // The new row reuses selectedId and is tagged "HAND". The toast is shown
                    // before finish() so it stays visible after the screen closes.
                    db.insert(selectedId, madeCode, exportKey, "HAND", examId);
                    Toast.makeText(Activity_Key_Hand.this, "Thay thế thành công", Toast.LENGTH_LONG).show();
                    finish();
                }
                else {
                    // turn the checked options of each question into a label, "Z" when none is checked
                    ArrayList<String> results = new ArrayList<>();
                    for (int i = 0; i < questCount; i++) {
                        // Becomes true once any box of the row is checked.
                        boolean checkNull = false;
                        String q = "";
                        for (int j = 0; j < 5; j++) {
                            if (answerGrid[i][j] == true) {
                                if (j == 0) q += "A";
                                else if (j == 1) q += "B";
                                else if (j == 2) q += "C";
                                else if (j == 3) q += "D";
                                else if (j == 4) q += "E";
                                checkNull = true;
                            }
                        }
                        // All five checked becomes "AllTrue" only when the starting key had 'R' at
                        // that question; otherwise it stays "ABCDE" and saves as 'X', so the two
                        // all-checked codes survive a round trip. Activity_Key_Hand.key is named
                        // by class because the local key below shadows it.
                        if (checkNull == false) q = "Z";
                        else if (q.equals("ABCDE") && Activity_Key_Hand.key.charAt(i) == 'R') q = "AllTrue";
                        results.add(q);
                    }

                    // Maps each label back to its character through the parallel tables, so "AB"
                    // becomes 'Q' and an unchecked row ("Z") becomes 'Z'.
                    String key = "";
                    for (int i = 0; i < questCount; i++) {
                        for (int j = 0; j < optionLabels.size(); j++) {
                            if (results.get(i).equals(optionLabels.get(j))) key += optionChars.get(j);
                        }
                    }

                    // delete old record & insert another one
                    db.delete(selectedId);
                    db.insert(selectedId, madeCode, key, "HAND", examId);

                    Toast.makeText(Activity_Key_Hand.this, "Thay thế thành công", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
        // After this step a key built here has exactly questCount characters.
        if (key == null) {
            // no key given: fill with empty answers
            String newKey = "";
            for(int i = 0; i < questCount; i++) newKey += "Z";
            key = newKey;
        }
        // Items are appended, not replaced, which is why the static list is emptied first.
        items.clear();
        // Each item takes question number i + 1 and the key's character at i, so the key must have
        // at least questCount characters.
        for (int i = 0; i < questCount; i++) {
            KeyAnswer item = new KeyAnswer();
            item.number = i + 1;
            item.answer = key.charAt(i);
            items.add(item);
        }

        recyclerView = findViewById(R.id.key_grid);
        layoutManager = new LinearLayoutManager(getParent());
        adapter = new KeyAnswerAdapter(items);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Clicks on list rows go to a ClickTarget built with this activity.
        adapter.clickListener = new ClickTarget(this);
    }

    /**
     * Toasts the exam_code text followed by the answer character at position. It reads the static
     * items list, so position must be below its size.
     */
    public static void showItemToast(Activity_Key_Hand context, int position) {
        String result = context.getResources().getString(R.string.exam_code) + ": " + items.get(position).answer;
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
    }

    /**
     * Linear search of savedAnswers for the first record whose madeCode equals currCode and whose
     * examId matches. On a match it sets selectedId and returns true; otherwise it returns false
     * and leaves selectedId unchanged. savedAnswers must be loaded first.
     */
    public final boolean findSavedAnswer(String currCode) {
        for (int i = 0; i < savedAnswers.size(); i++) {
            if (savedAnswers.get(i).madeCode.equals(currCode)) {
                if (savedAnswers.get(i).examId == examId) {
                    selectedId = savedAnswers.get(i).id;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void finish() {
        // Clearing the list and returning RESULT_OK is what DapanActivity's request-11 branch
        // waits for before it reloads its list.
        items.clear();
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Empties the shared list after the base class has handled the back press.
        items.clear();
    }

}
