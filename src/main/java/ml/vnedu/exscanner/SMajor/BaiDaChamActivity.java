/*
 * Shows the graded sheets of the current test, whose id comes from QuizPrefs, in a RecyclerView
 * backed by the static answers list. onCreate fills that list from a ScoreStore, then lets intent
 * extras narrow it: "hs" keeps one score band and "rightwrong" swaps in a list parsed from JSON.
 * startReviewAnswer and the menu actions all work on that same static list, so a position or a
 * sort refers to whatever list was last stored there. Menu items re-sort or reload the list in
 * place and rebind the adapter, and two of them only launch the regrade and Excel export screens.
 */
package ml.vnedu.exscanner.SMajor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.YanMail.SentEmail;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import unnamed.DefaultItemAnimator;
import com.google.gson.Gson;
import unnamed.ItemTouchHelper;
import unnamed.QuizPrefs;
import unnamed.ResultAdapter;
import unnamed.ResultRecord;
import unnamed.ScanResultHolder;
import unnamed.ScoreRanges;
import unnamed.ScoreStore;
import unnamed.SortDialogButtonListener;
import unnamed.SortDialogOtherButtonListener;
import unnamed.SwipeToDeleteCallback;
import com.google.gson.reflect.TypeToken;

public class BaiDaChamActivity extends AppCompatActivity {

    /**
     * Static, so it outlives this activity and is shared by every instance; onCreate, the filters
     * and the menu actions each replace or reorder it, and startReviewAnswer indexes into it.
     */
    public static List<ResultRecord> answers = new ArrayList<>();

    public ResultAdapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView recyclerView;
    public QuizPrefs settings;
    public TextView summaryView;
    /**
     * Static title built in onCreate: the test title by default, or a score band title when the
     * "hs" extra is present.
     */
    public static String title;
    public ScoreStore answerStore;

    /**
     * Opens ReviewAnswer for the record at position in the static list, copying its path, exam
     * code, marked answers, score, student number and id into extras with mode 1. The position
     * must index the list as it is currently sorted or filtered; an index out of range makes get
     * throw IndexOutOfBoundsException.
     */
    public static void startReviewAnswer(BaiDaChamActivity activity, int position) {
        Intent i = new Intent(activity, ReviewAnswer.class);
        ResultRecord answerRecord = answers.get(position);
        i.putExtra("path", answerRecord.path);
        i.putExtra("mode", 1);
        i.putExtra("made", answerRecord.examCode);
        i.putExtra("caukhoanh", answerRecord.markedAnswers);
        i.putExtra("diem", answerRecord.score);
        i.putExtra("sbd", answerRecord.studentNumber);
        i.putExtra("id", answerRecord.id);
        activity.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_bai_da_cham);

        // Get toolbar
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar11);
        // The toolbar has to be the action bar before onCreateOptionsMenu inflates menu_main into
        // it.
        this.setSupportActionBar(toolbar);
        this.summaryView = (TextView) this.findViewById(R.id.biali);

        // Get answer db
        try {
            // If LopActivity.childDatabase is null, a store of this screen's own is opened
            // instead.
            this.answerStore = LopActivity.childDatabase;
            if (this.answerStore == null) {
                this.answerStore = new ScoreStore(this);
            }
        } catch (Exception e) {
            // An exception while reading the shared store ends in the same fallback as a null
            // store.
            this.answerStore = new ScoreStore(this);
        }

        this.settings = new QuizPrefs(this);
        Intent intent = getIntent();
        // Tapping the summary text opens the SentEmail screen.
        this.summaryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(BaiDaChamActivity.this, SentEmail.class);
                BaiDaChamActivity.this.startActivity(emailIntent);
            }
        });

        // Build the title
        BaiDaChamActivity.title = this.getResources().getString(R.string.ktra).toUpperCase()
                + "- "
                + this.getResources().getString(R.string.lop).toUpperCase()
                + this.settings.getLop().toUpperCase()
                + " - ".toUpperCase()
                + this.settings.getTenBai().toUpperCase()
                .toUpperCase();

        try {
            // If the query throws, the static list keeps what it held before, which may have been
            // loaded by an earlier screen or for another test.
            BaiDaChamActivity.answers = answerStore.getResults(this.settings.getId());
        } catch (Exception e) {
            // keep the current list
        }

        // Filter the results by score range when requested
        if (intent.hasExtra("hs")) {
            // Keeps one score band chosen by "hs": 0 is 8 to 10 inclusive, 1 is 6.5 up to 8, 2 is
            // 5 up to 6.5, 3 is 3 up to 5 and 4 is 0 up to 3; any other value leaves the list
            // empty. Scores are strings parsed with Float.valueOf, so a score of "6.5" lands in
            // band 1, not band 2, and a non-numeric score throws NumberFormatException. Every
            // check calls getResults again rather than using the list loaded above.
            ScoreStore database = answerStore;
            int id = this.settings.getId();
            int hs = intent.getIntExtra("hs", 1);
            ArrayList a = new ArrayList();
            if (hs == 4) {
                for (int i = 0; i < database.getResults(id).size(); i++) {
                    if (Float.valueOf(database.getResults(id).get(i).score) >= 0 && Float.valueOf(database.getResults(id).get(i).score) < 3) {
                        a.add(database.getResults(id).get(i));
                    }
                }
            }

            if (hs == 3) {
                for (int i = 0; i < database.getResults(id).size(); i++) {
                    if (Float.valueOf(database.getResults(id).get(i).score) >= 3 && Float.valueOf(database.getResults(id).get(i).score) < 5) {
                        a.add(database.getResults(id).get(i));
                    }
                }
            }

            if (hs == 2) {
                for (int i = 0; i < database.getResults(id).size(); i++) {
                    if (Float.valueOf(database.getResults(id).get(i).score) >= 5 && Float.valueOf(database.getResults(id).get(i).score) < 6.5) {
                        a.add(database.getResults(id).get(i));
                    }
                }
            }

            if (hs == 1) {
                for (int i = 0; i < database.getResults(id).size(); i++) {
                    if (Float.valueOf(database.getResults(id).get(i).score) >= 6.5 && Float.valueOf(database.getResults(id).get(i).score) < 8) {
                        a.add(database.getResults(id).get(i));
                    }
                }
            }

            if (hs == 0) {
                for (int i = 0; i < database.getResults(id).size(); i++) {
                    if (Float.valueOf(database.getResults(id).get(i).score) >= 8 && Float.valueOf(database.getResults(id).get(i).score) <= 10) {
                        a.add(database.getResults(id).get(i));
                    }
                }
            }

            // The filtered list replaces the full one loaded above.
            BaiDaChamActivity.answers = a;

            // ScoreRanges.labels is indexed by the same "hs" value, so it needs an entry at that
            // index.
            BaiDaChamActivity.title = (this.getResources().getString(R.string.diem).toUpperCase()
                    + " "
                    + ScoreRanges.labels.get(intent.getIntExtra("hs", 1))
                    + "- lớp ".toUpperCase()
                    + this.settings.getLop().toUpperCase()
                    + " - ".toUpperCase()
                    + this.settings.getTenBai().toUpperCase())
                    .toUpperCase();
            String textToShow = this.getResources().getString(R.string.ds) + " (" + ScoreRanges.labels.get(intent.getIntExtra("hs", 1)) + ")";
            this.summaryView.setText(textToShow);
            textToShow = this.getResources().getString(R.string.ds);
            textToShow = ScoreRanges.labels.get(intent.getIntExtra("hs", 1));
            textToShow = this.getResources().getString(R.string.right_wrong_list);
        }

        // Show the results passed in as JSON
        if (intent.hasExtra("rightwrong")) {
            // A null extra leaves parsed null, which sets the list to null and skips the whole
            // list setup below; malformed JSON makes Gson throw JsonSyntaxException.
            String data = getIntent().getStringExtra("rightwrong");
            Type typeAnswerRecord = new TypeToken<List<ResultRecord>>() {
            }.getType();
            // The TypeToken carries the generic List<ResultRecord> type so Gson builds
            // ResultRecord objects instead of plain maps.
            Gson gson = new Gson();
            Object parsed = null;
            if (data != null) {
                parsed = gson.fromJson(data, typeAnswerRecord);
            }
            // Set the list to result view
            BaiDaChamActivity.answers = (List) parsed;
            // Hide the summary view
            summaryView.setVisibility(View.GONE);
        }
        // The views and adapter are set up only when both a store and a list exist; otherwise
        // adapter and recyclerView stay null, and the menu actions that touch them depend on this
        // setup having run.
        if (answerStore != null && answers != null) {
            // Initiate the result view
            this.adapter = new ResultAdapter(this.answers, this);

            // Initiate the recyclerview and attach it to layout of this class
            this.recyclerView = (RecyclerView) this.findViewById(R.id.card_recycler_view);
            // Tells the RecyclerView that item changes don't alter its own size, so it can skip a
            // full relayout when rows change.
            this.recyclerView.setHasFixedSize(true);

            // Initiate layout manager
            this.layoutManager = new LinearLayoutManager(getParent());

            // Initiate the data of each row
            this.adapter = new ResultAdapter(this.answers, this);

            // Map the data to recyclerview
            this.recyclerView.setLayoutManager(this.layoutManager);
            this.recyclerView.setAdapter(this.adapter);

            // Handle clicks on a result
            this.adapter.clickListener = new ScanResultHolder(this);

            // Swipe an item to delete it
            SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(adapter);
            ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeToDeleteCallback);
            itemTouchhelper.attachToRecyclerView(this.recyclerView);

            // Short add and remove animations
            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
            // Add and remove animations last 10 ms each, so list changes appear almost at once.
            itemAnimator.setAddDuration(10L);
            itemAnimator.setRemoveDuration(10L);
            this.recyclerView.setItemAnimator(itemAnimator);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Builds the confirmation dialog from askOption and shows it; returning true stops further
        // handling of this item.
        if (id == R.id.remov) {
            AlertDialog.Builder diaBox = askOption();
            diaBox.create();
            diaBox.show();
            return true;
        }
        // Shows a sort dialog whose two buttons are handled by SortDialogButtonListener and
        // SortDialogOtherButtonListener. show() does not block, so the reload from the store below
        // runs at once, before either button is pressed.
        if (id == R.id.dateitem) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String msg = this.getResources().getString(R.string.sort_adding_date);
            builder.setTitle(msg);
            builder.setIcon(R.drawable.alert);
            String message = this.getResources().getString(R.string.click_to_action);
            builder.setMessage(message);
            builder.setCancelable(true);
            builder.setPositiveButton(this.getResources().getString(R.string.hoc_sinh), new SortDialogButtonListener(this));
            builder.setNegativeButton(this.getResources().getString(R.string.sort_by_code), new SortDialogOtherButtonListener(this));
            builder.create();
            builder.show();
            ScoreStore database = this.answerStore;
            int id2 = this.settings.getId();
            List result = database.getResults(id2);
            // The cast needs getResults to return an ArrayList; any other List type would throw
            // ClassCastException.
            this.answers = (ArrayList) result;
            // Update adapter and inject data into view
            this.adapter.items = this.answers;
            this.adapter.context = this;
            this.recyclerView.setAdapter(this.adapter);
            // Update adapter and inject data into view
            this.adapter.items = this.answers;
            this.adapter.context = this;
            this.recyclerView.setAdapter(this.adapter);
        }
        // Sorts the static list in place by studentNumber as strings, so "10" comes before "9"; a
        // null studentNumber throws NullPointerException.
        if (id == R.id.atoz) {
            Collections.sort(this.answers, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    ResultRecord test2 = (ResultRecord) o1;
                    ResultRecord ts2 = (ResultRecord) o2;
                    return test2.studentNumber.compareTo(ts2.studentNumber);
                }
            });
            // Update adapter and inject data into view
            this.adapter.items = this.answers;
            this.adapter.context = this;
            // Setting the same adapter again makes the RecyclerView rebind every row in the new
            // order.
            this.recyclerView.setAdapter(this.adapter);
        }
        // Sorts in place by examCode in string order, with the same null and numeric caveats as
        // the student number sort.
        if (id == R.id.dateitem2) {
            Collections.sort(this.answers, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    ResultRecord s1 = (ResultRecord) o1;
                    ResultRecord s2 = (ResultRecord) o2;
                    return s1.examCode.compareTo(s2.examCode);
                }
            });
            // Update adapter and inject data into view
            this.adapter.items = this.answers;
            this.adapter.context = this;
            this.recyclerView.setAdapter(this.adapter);
        }
        // Drops any sort or filter by reloading this test's results in store order.
        if (id == R.id.dateitem3) {
            // Update answer to latest
            ScoreStore database = this.answerStore;
            int id2 = this.settings.getId();
            List result = database.getResults(id2);
            this.answers = (ArrayList) result;
            // Update adapter and inject data into view
            this.adapter.items = this.answers;
            this.adapter.context = this;
            this.recyclerView.setAdapter(this.adapter);
        }

        // Re-grades every stored sheet of the test against its current keys.
        if (id == R.id.regrade) {
            startActivity(new Intent(this, ChamLaiBaiActivity.class));
        }
        // Writes the test's scores to an .xls file.
        if (id == R.id.export_excel) {
            startActivity(new Intent(this, ExcelTestActivity.class));
        }

        // Every item except the delete-all one also falls through to the superclass, even after
        // this code has handled it.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only builds the delete-all confirmation; the caller creates and shows it.
     */
    private AlertDialog.Builder askOption() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Bạn có muốn xoá hết?");
        builder.setIcon(R.drawable.alert);
        builder.setMessage("");
        builder.setCancelable(true);
        // Cancel closes the dialog
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };
        builder.setNegativeButton("Huỷ", onClickListener);
        // The remove-all button has no action
        onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        builder.setPositiveButton("Xoá hết", onClickListener);
        return builder;
    }
}
