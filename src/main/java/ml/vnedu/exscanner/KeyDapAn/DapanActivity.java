/*
 * Lists the saved answer keys of the current exam and lets the user add more by camera scan, by a
 * hand-entry dialog or by import, or open one for editing. onCreate reads the exam id and sheet
 * code from QuizPrefs, opens the database, fills the RecyclerView with db.getKeys(examId) and
 * attaches swipe-to-delete. Each entry point starts another screen with its own request code: 11
 * for editing, 99 for hand entry, 1199 for import and 1999 for scanning. On RESULT_OK,
 * onActivityResult reloads the list from the database for each of them, and only 99 inserts a
 * record first. Each reload also empties Activity_Key_Hand's static item list.
 */
package ml.vnedu.exscanner.KeyDapAn;

import ml.vnedu.exscanner.R;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ml.vnedu.exscanner.Dialog.Custom_Dialog_Key;
import ml.vnedu.exscanner.SMajor.Cam.EFX120;
import ml.vnedu.exscanner.SMajor.Cam.EFZ120;
import ml.vnedu.exscanner.SMajor.Cam.EFZ32;
import ml.vnedu.exscanner.SMajor.Cam.SheetCameraActivity;
import ml.vnedu.exscanner.SMajor.Cam.EFZ50;
import ml.vnedu.exscanner.SMajor.Cam.AnswerScanActivity;
import ml.vnedu.exscanner.SMajor.Cam.EHX120;
import ml.vnedu.exscanner.SMajor.Cam.CameraScanActivity4;
import ml.vnedu.exscanner.SMajor.Cam.EHZ32;
import ml.vnedu.exscanner.SMajor.Cam.EHZ40;
import ml.vnedu.exscanner.SMajor.Cam.EHZ50;
import ml.vnedu.exscanner.SMajor.Cam.EHZ60;
import ml.vnedu.exscanner.SMajor.Cam.ESZ40;
import ml.vnedu.exscanner.SMajor.Cam.WFZ40;
import ml.vnedu.exscanner.SMajor.Cam.WFZ50;
import ml.vnedu.exscanner.SMajor.Cam.WFZ60;
import ml.vnedu.exscanner.SMajor.Cam.CameraActivity;
import ml.vnedu.exscanner.SMajor.Cam.WSZ50;
import ml.vnedu.exscanner.SMajor.Cam.ZPH30;
import ml.vnedu.exscanner.SMajor.Cam.ZPH40;
import ml.vnedu.exscanner.SMajor.Cam.ZPH50;
import ml.vnedu.exscanner.SMajor.Cam.ZPH60;
import ml.vnedu.exscanner.SMajor.Cam.testview3;
import ml.vnedu.exscanner.SMajor.ExcelThemDapAn;
import ml.vnedu.exscanner.SMajor.LopActivity;

import unnamed.BaseActivity;
import unnamed.ContestItem;
import unnamed.DapanActivityCallback;
import unnamed.DetailDatabase;
import unnamed.KeyListAdapter;
import unnamed.ListItemAnimator;
import unnamed.QuizPrefs;
import unnamed.SwipeDeleteCallback;
import unnamed.SwipeHelper;

public class DapanActivity extends BaseActivity {
    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public KeyListAdapter adapter;
    /**
     * Static, so it is shared across instances; it is taken from LopActivity.detailDatabase when
     * that is set and opened here otherwise.
     */
    public static DetailDatabase db;
    /**
     * Exam code returned by the hand-entry dialog.
     */
    public String madeBy;

    public QuizPrefs prefs;
    public int examId;
    /**
     * Sheet form code; it picks the camera screen and, when it contains "ZPH", hides the
     * hand-entry and import buttons.
     */
    public String examCode;
    /**
     * Replaced as a whole on each reload and then handed to the adapter.
     */
    public List<ContestItem> items = new ArrayList<>();

    /**
     * Toasts the chosen key, then opens Activity_Key_Hand with that record's code and key. Request
     * code 11 makes onActivityResult reload the list when the editor returns RESULT_OK.
     */
    public static void openItem(DapanActivity context, int position) {
        String result = context.getResources().getString(R.string.exam_code) + ": " + context.items.get(position).key;
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();

        Intent intent = new Intent(context, Activity_Key_Hand.class);
        intent.putExtra("made", context.items.get(position).madeCode);
        intent.putExtra("key", context.items.get(position).key);
        context.startActivityForResult(intent, 11);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hand-entry result: the dialog's "made" and "key" extras give the code and the key, with
        // the key trimmed of surrounding spaces.
        if (resultCode == RESULT_OK && requestCode == 99) {
            if (data.hasExtra("made")) {
                madeBy = data.getExtras().getString("made");
                String userInput = "";
                userInput += data.getExtras().getString("key").trim();

                int myId = examId;
                String madeCode = madeBy;

                // check if madeCode exists
                int selectedId = -1;
                ArrayList<ContestItem> savedAnswers = db.getKeys(myId);
                for(int i = 0; i < savedAnswers.size(); i++){
                    if(savedAnswers.get(i).madeCode.equals(madeCode)){
                        if(savedAnswers.get(i).examId == myId){
                            selectedId = savedAnswers.get(i).id;
                            break;
                        }
                    }
                }
                // A new code is inserted with an id one above the current maximum and the source
                // "ByHand", then the list reloads. An existing code is not overwritten; a toast
                // with no_key_scanned is shown instead. Example: if getMaxId() returns 7, the new
                // row gets id 8.
                if(selectedId == -1){
                    db.insert(db.getMaxId() + 1, madeBy, userInput, "ByHand", examId);
                    // refresh listview
                    items = db.getKeys(examId);
                    Activity_Key_Hand.items.clear();
                    // Setting the adapter again makes the RecyclerView rebind all rows from the
                    // new list.
                    adapter.items = items;
                    adapter.activity = DapanActivity.this;
                    recyclerView.setAdapter(adapter);
                }
                else Toast.makeText(this, getResources().getString(R.string.no_key_scanned), Toast.LENGTH_LONG).show();
            }
        }
        // Import (1199), edit (11) and scan (1999) results all reload in the same way; only the
        // request code differs.
        if (resultCode == RESULT_OK && requestCode == 1199) {
            // refresh listview
            items = db.getKeys(examId);
            Activity_Key_Hand.items.clear();
            adapter.items = items;
            adapter.activity = DapanActivity.this;
            recyclerView.setAdapter(adapter);

        }
        if (resultCode == RESULT_OK && requestCode == 11) {
            // refresh listview
            items = db.getKeys(examId);
            Activity_Key_Hand.items.clear();
            adapter.items = items;
            adapter.activity = DapanActivity.this;
            recyclerView.setAdapter(adapter);

        }
        if (resultCode == RESULT_OK && requestCode == 1999) {
            // refresh listview
            items = db.getKeys(examId);
            Activity_Key_Hand.items.clear();
            adapter.items = items;
            adapter.activity = DapanActivity.this;
            recyclerView.setAdapter(adapter);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dapan);

        TextView importbtn = findViewById(R.id.import_key_button);

        importbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DapanActivity.this, ExcelThemDapAn.class);
                startActivityForResult(intent, 1199);
            }
        });
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        prefs = new QuizPrefs(this);
        examId = prefs.getId();
        prefs.getMultiAnswers();
        examCode = prefs.getCode();
        try {
            // If LopActivity.detailDatabase is null, a store of this screen's own is opened
            // instead.
            db = LopActivity.detailDatabase;
            if (db == null) {
                db = new DetailDatabase(DapanActivity.this);
            }
        } catch (Exception err) {
            db = new DetailDatabase(DapanActivity.this);
        }
        // scan the key with the camera screen for this sheet form
        Button easyButton = findViewById(R.id.scan_key_button);
        easyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // CAM
                switch (examCode) {
                    case "EFZ32":
                        intent = new Intent(DapanActivity.this, EFZ32.class);
                        break;
                    case "EFZ40":
                        intent = new Intent(DapanActivity.this, SheetCameraActivity.class);
                        break;
                    case "EFZ50":
                        intent = new Intent(DapanActivity.this, EFZ50.class);
                        break;
                    case "EFZ60":
                        intent = new Intent(DapanActivity.this, AnswerScanActivity.class);
                        break;
                    case "EFZ120":
                        intent = new Intent(DapanActivity.this, EFZ120.class);
                        break;
                    case "EHZ32":
                        intent = new Intent(DapanActivity.this, EHZ32.class);
                        break;
                    case "EHZ40":
                        intent = new Intent(DapanActivity.this, EHZ40.class);
                        break;
                    case "EHZ50":
                        intent = new Intent(DapanActivity.this, EHZ50.class);
                        break;
                    case "EHZ60":
                        intent = new Intent(DapanActivity.this, EHZ60.class);
                        break;
                    case "EHZ120":
                        intent = new Intent(DapanActivity.this, CameraScanActivity4.class);
                        break;
                    case "EHX120":
                        intent = new Intent(DapanActivity.this, EHX120.class);
                        break;
                    case "EFX120":
                        intent = new Intent(DapanActivity.this, EFX120.class);
                        break;
                    case "WFZ40":
                        intent = new Intent(DapanActivity.this, WFZ40.class);
                        break;
                    case "WFZ50":
                        intent = new Intent(DapanActivity.this, WFZ50.class);
                        break;
                    case "WFZ60":
                        intent = new Intent(DapanActivity.this, WFZ60.class);
                        break;
                    case "WSZ40":
                        intent = new Intent(DapanActivity.this, CameraActivity.class);
                        break;
                    case "ESZ40":
                        intent = new Intent(DapanActivity.this, ESZ40.class);
                        break;
                    case "ZPH50":
                        intent = new Intent(DapanActivity.this, ZPH50.class);
                        break;
                    case "ZPH60":
                        intent = new Intent(DapanActivity.this, ZPH60.class);
                        break;
                    case "ZPH30":
                        intent = new Intent(DapanActivity.this, ZPH30.class);
                        break;
                    case "ZPH40":
                        intent = new Intent(DapanActivity.this, ZPH40.class);
                        break;
                    case "WSZ50":
                        intent = new Intent(DapanActivity.this, WSZ50.class);
                        break;
                    default:
                        intent = new Intent(DapanActivity.this, testview3.class);
                        break;
                }
                intent.putExtra("Mode", 1);
                startActivityForResult(intent, 1999);
            }
        });
        final Button handButton = findViewById(R.id.hand_key_button);
        handButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // = = = SHOW DIALOG FOR SELECT KEY ANSWER & SAVE
                Intent intent = new Intent(DapanActivity.this, Custom_Dialog_Key.class);
                // The result comes back to the request-99 branch, which inserts the new key.
                startActivityForResult(intent, 99);
            }
        });

        // If getKeys throws, items keeps the empty list it was created with, so the screen still
        // shows an empty list.
        try {
            items = db.getKeys(examId);
        } catch (Exception err1) {
        }

        // The list, the click callback and swipe-to-delete are set up only when both the database
        // and the loaded list are non-null.
        if (db != null) {
            if (items != null) {
                adapter = new KeyListAdapter(items, this);
                recyclerView = findViewById(R.id.key_list);
                recyclerView.setHasFixedSize(true);
                layoutManager = new LinearLayoutManager(this.getParent());
                adapter = new KeyListAdapter(items, this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
                adapter.clickListener = new DapanActivityCallback(this);

                // auto swiping to delete
                SwipeHelper swipeHelper = new SwipeHelper(new SwipeDeleteCallback(adapter));
                swipeHelper.attachTo(recyclerView);
                RecyclerView.ItemAnimator itemAnimator = new ListItemAnimator();
                // Add and remove animations last 10 ms each.
                itemAnimator.setAddDuration(10L);
                itemAnimator.setRemoveDuration(10L);
                recyclerView.setItemAnimator(itemAnimator);
            }
        }

        // Uses contains rather than equals, so every code with "ZPH" in it, such as ZPH30 to
        // ZPH60, loses the hand-entry and import buttons while scanning stays available.
        if(examCode.contains("ZPH")){
            // hide 2 buttons
            handButton.setVisibility(View.GONE);
            importbtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
