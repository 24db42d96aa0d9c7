/*
 * Activity shown as a dialog for creating or editing an exam. It fills a logo spinner from a list
 * of name/drawable pairs and a form spinner from parallel lists of form codes and display labels.
 * On save it validates the inputs and packs them into resultIntent. When the launching intent has
 * an "editState" extra, the form, logo and score sections are hidden and the fields are prefilled
 * from the extras, and save returns only name, logo and max score. finish() is overridden so that
 * every call to it hands resultIntent back with RESULT_OK.
 */
package ml.vnedu.exscanner.Dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.SMajor.MainActivity;

import android.support.v7.app.AlertDialog;
import unnamed.BaseActivity;
import unnamed.LogoItem;

/*
 * Lớp dùng cho hộp thoại Đề thi
 *
 * */

public class Custom_Dialog extends BaseActivity {
    public Button saveButton, cancelButton;
    public RadioButton firstRadio, secondRadio;
    public GridLayout logoGrid, formGrid, scoreGrid;
    public Spinner logoSpinner, formSpinner;
    /**
     * Launching intent; its "editState" extra selects edit mode both when the screen is built and
     * when save is pressed.
     */
    public Intent inputIntent;
    public ImageView logoImage;
    public CheckBox multiCheckBox;
    /**
     * Question capacity of the selected form, taken from the digits after the three-character
     * prefix of selectedCode, e.g. 40 for "WFZ40"; set only when saving a new exam.
     */
    public int formNumber;
    public EditText nameField, questionCountField, maxScoreField;
    public ArrayList<String> formLabels;
    public ArrayList<LogoItem> logoItems;
    /**
     * Code of the form currently picked in formSpinner, set by that spinner's selection listener
     * and read by the save path for a new exam.
     */
    public String selectedCode;

    public AlertDialog.Builder alertBuilder;
    /**
     * Collects the extras returned to the caller; finish() attaches it to the result.
     */
    public Intent resultIntent = new Intent();

    /**
     * Compares the logo spinner's selected text with each LogoItem name in order, shows the first
     * match's drawable in logoImage and returns its resource id. If no name matches, it returns
     * the first item's drawable without changing the image. Both save paths and the logo spinner
     * listener call it.
     */
    public static int applyLogo(Custom_Dialog t) {
        for (int i = 0; i < t.logoItems.size(); i++) {
            String spinnerItem = t.logoSpinner.getSelectedItem().toString();
            String listItem = t.logoItems.get(i).name;
            if (spinnerItem.equals(listItem)) {
                t.logoImage.setImageResource(t.logoItems.get(i).logoRes);
                return t.logoItems.get(i).logoRes;
            }
        }
        return t.logoItems.get(0).logoRes;
    }

    /**
     * Kept in the same order as formLabels, so one spinner position picks both the shown label and
     * its code; the last four labels add a country prefix while their codes stay bare, e.g. code
     * "ZPH60" for label "Philippines ZPH60".
     */
    public ArrayList<String> formCodes;

    @Override
    public void finish() {
        // Callers tell the results apart by the keys present: "ten", "CODE", "socau" and others
        // for a new exam, and "name" for an edit.
        setResult(RESULT_OK, resultIntent);
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);
        inputIntent = getIntent();
        questionCountField = (EditText) findViewById(R.id.socauB);
        maxScoreField = (EditText) findViewById(R.id.maxscoreB);
        firstRadio = (RadioButton) findViewById(R.id.rad1);
        secondRadio = (RadioButton) findViewById(R.id.rad2);
        RadioButton radioButton3 = (RadioButton) findViewById(R.id.rad3);
        multiCheckBox = (CheckBox) findViewById(R.id.isMulti);
        logoGrid = (GridLayout) findViewById(R.id.logoContainer);
        formGrid = (GridLayout) findViewById(R.id.lienheLayout);
        scoreGrid = (GridLayout) findViewById(R.id.scoreLayout);
        new MainActivity();
        logoSpinner = (Spinner) findViewById(R.id.logo_choose);
        formSpinner = (Spinner) findViewById(R.id.form_spin);
        logoImage = (ImageView) findViewById(R.id.logoView);

        logoItems = new ArrayList<>();
        formCodes = new ArrayList<>();
        formLabels = new ArrayList<>();

        // Each drawable appears once, so this order is the spinner order, and the edit-mode lookup
        // by drawable id matches at most one entry.
        logoItems.add(new LogoItem(getResources().getString(R.string.intel), R.drawable.intel));
        logoItems.add(new LogoItem(getResources().getString(R.string.edu), R.drawable.logob));
        logoItems.add(new LogoItem(getResources().getString(R.string.shopping), R.drawable.gio_hang));
        logoItems.add(new LogoItem(getResources().getString(R.string.if_stroke), R.drawable.if_stroke));
        logoItems.add(new LogoItem(getResources().getString(R.string.manchester), R.drawable.man_cit));
        logoItems.add(new LogoItem(getResources().getString(R.string.manite), R.drawable.man_cite));
        logoItems.add(new LogoItem(getResources().getString(R.string.if_light), R.drawable.if_light));
        logoItems.add(new LogoItem(getResources().getString(R.string.windows), R.drawable.win));
        logoItems.add(new LogoItem(getResources().getString(R.string.android), R.drawable.android));
        logoItems.add(new LogoItem(getResources().getString(R.string.king), R.drawable.king));
        logoItems.add(new LogoItem(getResources().getString(R.string.funy), R.drawable.funy));
        logoItems.add(new LogoItem(getResources().getString(R.string.a), R.drawable.a));
        logoItems.add(new LogoItem(getResources().getString(R.string.sydney), R.drawable.syn));

        // Each code's characters from index 3 on are its question count, read with substring(3):
        // "EFZ32" gives 32 and "EFZ120" gives 120. Every code must therefore keep a
        // three-character prefix followed only by digits, or parseInt throws.
        formCodes.add("EFZ32");
        formCodes.add("EHZ32");
        formCodes.add("EFZ40");
        formCodes.add("EHZ40");
        formCodes.add("WFZ40");
        formCodes.add("WSZ40");
        formCodes.add("WSZ50");
        formCodes.add("ESZ40");
        formCodes.add("EFZ50");
        formCodes.add("EHZ50");
        formCodes.add("WFZ50");
        formCodes.add("EFZ60");
        formCodes.add("EHZ60");
        formCodes.add("WFZ60");
        formCodes.add("EFZ120");
        formCodes.add("EHZ120");
        formCodes.add("EFX120");
        formCodes.add("EHX120");
        formCodes.add("ZPH30");
        formCodes.add("ZPH40");
        formCodes.add("ZPH50");
        formCodes.add("ZPH60");

        // Must keep the same length and order as formCodes, because the form spinner shows these
        // labels but its listener looks codes up by position.
        formLabels.add("EFZ32");
        formLabels.add("EHZ32");
        formLabels.add("EFZ40");
        formLabels.add("EHZ40");
        formLabels.add("WFZ40");
        formLabels.add("WSZ40");
        formLabels.add("WSZ50");
        formLabels.add("ESZ40");
        formLabels.add("EFZ50");
        formLabels.add("EHZ50");
        formLabels.add("WFZ50");
        formLabels.add("EFZ60");
        formLabels.add("EHZ60");
        formLabels.add("WFZ60");
        formLabels.add("EFZ120");
        formLabels.add("EHZ120");
        formLabels.add("EFX120");
        formLabels.add("EHX120");
        formLabels.add("Philippines ZPH30 14/05");
        formLabels.add("Philippines ZPH40 14/05");
        formLabels.add("Philippines ZPH50");
        formLabels.add("Philippines ZPH60");

        saveButton = (Button) findViewById(R.id.m_btn);
        cancelButton = (Button) findViewById(R.id.n_btn);
        nameField = (EditText) findViewById(R.id.tendeB);


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode an unparsable max score falls back to the value passed in, or to 10
                // if none was passed; e.g. typing "abc" over 8.5 returns 8.5.
                if (inputIntent.hasExtra("editState")) {
                    resultIntent.putExtra("name", nameField.getText().toString());
                    resultIntent.putExtra("logo", applyLogo(Custom_Dialog.this));
                    float maxScore;
                    try {
                        maxScore = Float.parseFloat(maxScoreField.getText().toString());
                    } catch (NumberFormatException e) {
                        maxScore = inputIntent.getFloatExtra("maxscore", 10);
                    }
                    resultIntent.putExtra("maxscore", maxScore);
                    finish();

                } else {
                    boolean validQuestionCount;
                    // Computed again from selectedCode at save time, so it matches whichever form
                    // is selected now.
                    formNumber = Integer.parseInt(selectedCode.substring(3));
                    try {
                        // Valid only if the question count lies between 1 and the form's capacity
                        // inclusive: with "EFZ40", 40 passes while 41 or 0 fail.
                        validQuestionCount = Integer.parseInt(questionCountField.getText().toString()) <= formNumber &&
                                Integer.parseInt(questionCountField.getText().toString()) > 0;
                        // Parsed only as a check: a bad max score throws here and marks the whole
                        // input invalid, which is why this sits inside the try.
                        Float.parseFloat(maxScoreField.getText().toString());
                    } catch (NumberFormatException e) {
                        validQuestionCount = false;
                    }

                    if (validQuestionCount) {
                        resultIntent.putExtra("ten", nameField.getText().toString());
                        resultIntent.putExtra("form", Integer.parseInt(selectedCode.substring(3)));
                        resultIntent.putExtra("CODE", selectedCode);
                        resultIntent.putExtra("socau", Integer.parseInt(questionCountField.getText().toString()));
                        resultIntent.putExtra("logo", applyLogo(Custom_Dialog.this));
                        // The first radio gives 1 and the second gives 2. Anything else, including
                        // the third radio or no radio checked, gives 3.
                        resultIntent.putExtra("heso", firstRadio.isChecked() ? 1 : secondRadio.isChecked() ? 2 : 3);
                        resultIntent.putExtra("maxscore", Float.parseFloat(maxScoreField.getText().toString()));
                        resultIntent.putExtra("multi", multiCheckBox.isChecked() ? 1 : 0);
                        finish();
                    } else {
                        // On invalid input an error dialog opens whose only button dismisses it,
                        // leaving the activity and its fields as they were so the user can correct
                        // them.
                        alertBuilder = new AlertDialog.Builder(Custom_Dialog.this);
                        alertBuilder.setTitle(getResources().getString(R.string.Error_title));
                        alertBuilder.setIcon(R.drawable.ic_info_black_24dp);
                        alertBuilder.setMessage(alertBuilder.getContext().getText(R.string.ques));
                        alertBuilder.setCancelable(true);
                        alertBuilder.setNegativeButton("Sửa lại",
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.cancel();
                            }
                        });
                        alertBuilder.create();
                        alertBuilder.show();

                    }



                }
            }
        });


        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                onBackPressed();
            }
        });

        /* Lấy dữ liệu để hiển thị vào spinner*/
        List<String> items = new ArrayList<>();
        // Built in logoItems order, so spinner position i and logoItems index i name the same
        // logo.
        for (int i = 0; i < logoItems.size(); i++) {
            String itemName = logoItems.get(i).name;
            items.add(itemName);
        }
        ArrayAdapter<String> logoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        logoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        logoSpinner.setAdapter(logoAdapter);

        logoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the preview image in step with the spinner selection.
                applyLogo(Custom_Dialog.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<String> formAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, formLabels);
        formAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        formSpinner.setAdapter(formAdapter);

        formSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a form overwrites the question count field with that form's capacity,
                // e.g. "WSZ50" sets it to 50, so a count typed earlier is lost when the form
                // changes.
                int selectedIndex = formSpinner.getSelectedItemPosition();
                selectedCode = formCodes.get(selectedIndex);
                String questionCount = selectedCode.substring(3);
                questionCountField.setText(questionCount);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        if (inputIntent.hasExtra("editState")) {
            formGrid.setVisibility(View.GONE);
            logoGrid.setVisibility(View.GONE);
            scoreGrid.setVisibility(View.GONE);
            saveButton.setText(getResources().getString(R.string.sua));
            // The "logo" extra is a drawable id, and the entry holding it is selected so that
            // applyLogo returns the same id on save. With no match, including the default 0, the
            // selection stays unchanged.
            int logoRes = inputIntent.getIntExtra("logo", 0);
            for (int i = 0; i < logoItems.size(); i++) {
                if (logoItems.get(i).logoRes == logoRes) {
                    logoSpinner.setSelection(i);
                }
            }
            nameField.setText(inputIntent.getStringExtra("name"));
            // Concatenating a float shows whole values with a decimal, e.g. 10 appears as "10.0".
            maxScoreField.setText(inputIntent.getFloatExtra("maxscore", 10) + "");
        }

    }


}
