// Stand-in for MaterialFilePicker's FilePickerActivity (com.nbsp:library, not served): lists the
// files under its start folder (external storage) that pass the "arg_filter" filter, and returns
// the tapped file's path as the extra "result_file_path".
package com.nbsp.materialfilepicker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Walks every folder under external storage that passes the filter and shows all the files it
 * finds in one flat, sorted list, where the library browses one folder at a time. The start folder
 * is always external storage, and a tap returns that file's full path with RESULT_OK.
 */
public class FilePickerActivity extends AppCompatActivity {
    public static final String ARG_FILTER = "arg_filter";
    public static final String ARG_CLOSEABLE = "arg_closeable";
    public static final String RESULT_FILE_PATH = "result_file_path";

    private final List<String> mPaths = new ArrayList<>();
    private boolean mCloseable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileFilter filter = (FileFilter) getIntent().getSerializableExtra(ARG_FILTER);
        mCloseable = getIntent().getBooleanExtra(ARG_CLOSEABLE, true);
        File start = Environment.getExternalStorageDirectory();
        collect(start, filter);
        Collections.sort(mPaths);

        List<String> names = new ArrayList<>();
        for (String path : mPaths) {
            names.add(path.substring(start.getPath().length()));
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra(RESULT_FILE_PATH, mPaths.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(list);
        setTitle(start.getPath());
    }

    private void collect(File dir, FileFilter filter) {
        File[] files = filter == null ? dir.listFiles() : dir.listFiles(filter);
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, filter);
            } else {
                mPaths.add(f.getPath());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mCloseable) {
            menu.add(Menu.NONE, android.R.id.closeButton, Menu.NONE, android.R.string.cancel)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.closeButton) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
