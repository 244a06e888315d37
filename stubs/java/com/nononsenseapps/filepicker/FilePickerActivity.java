/*
 * Stand-in for the NoNonsense file picker's FilePickerActivity (com.nononsenseapps:filepicker). The served 4.2.1 AAR
 * needs the old Android support library, whose resources Debian's aapt cannot link beside AndroidX, so this small
 * folder picker takes its place: it starts at "nononsense.intent.START_PATH", lists the sub-folders of the current
 * folder (tap to enter, ".." to go up) and returns the chosen folder as a file:// Uri in the result's data.
 */
package com.nononsenseapps.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilePickerActivity extends Activity {

    public static final String EXTRA_START_PATH = "nononsense.intent.START_PATH";

    private File mCurrent;
    private TextView mPathText;
    private ArrayAdapter<String> mAdapter;
    private final List<String> mNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mPathText = new TextView(this);
        Button select = new Button(this);
        select.setText("Select");
        select.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(mCurrent)));
            finish();
        });
        ListView list = new ListView(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mNames);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> show(position == 0 && mCurrent.getParentFile() != null
                ? mCurrent.getParentFile() : new File(mCurrent, mNames.get(position))));
        root.addView(mPathText);
        root.addView(select);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        // Only the start path extra is read, and the library's mode, multiple-selection and
        // folder-creation extras are ignored, so exactly one folder is always picked.
        String start = getIntent().getStringExtra(EXTRA_START_PATH);
        show(start != null && new File(start).isDirectory() ? new File(start) : getFilesDir());
    }

    private void show(File folder) {
        mCurrent = folder;
        mPathText.setText(folder.getPath());
        mNames.clear();
        if (folder.getParentFile() != null) {
            mNames.add("..");
        }
        File[] children = folder.listFiles(File::isDirectory);
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                mNames.add(child.getName());
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}
