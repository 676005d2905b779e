/*
 * Stand-in for com.lamerman.FileDialog, an outside file-chooser activity that this project uses
 * but does not hold: a small working replacement written from its callers in NBodyActivity.
 *
 * Extras in: START_PATH (the folder shown first), SELECTION_MODE (0 create a file, 1 open one),
 * CAN_SELECT_DIR (a long press on a folder returns it), FORMAT_FILTER (the file endings listed).
 * Result: RESULT_OK with the path in RESULT_PATH, or RESULT_CANCELED.
 */
package com.lamerman;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syterio.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileDialog extends ListActivity {

	private File mDir;
	private boolean mCreate;
	private String[] mFilter;
	/**
	 * The files behind the rows shown, the parent folder first.
	 */
	private final List<File> mFiles = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_dialog_main);
		mCreate = getIntent().getIntExtra("SELECTION_MODE", 0) == 0;
		mFilter = getIntent().getStringArrayExtra("FORMAT_FILTER");
		findViewById(R.id.fdLinearLayoutCreate).setVisibility(mCreate ? View.VISIBLE : View.GONE);
		findViewById(R.id.fdButtonCreate).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = ((EditText) findViewById(R.id.fdEditTextFile)).getText().toString().trim();
				if (name.length() == 0)
					Toast.makeText(FileDialog.this, R.string.no_file_name, Toast.LENGTH_SHORT).show();
				else
					finishWith(new File(mDir, name));
			}
		});
		findViewById(R.id.fdButtonCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		if (getIntent().getBooleanExtra("CAN_SELECT_DIR", false))
			getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					finishWith(mFiles.get(position));
					return true;
				}
			});
		String start = getIntent().getStringExtra("START_PATH");
		if (!show(new File(start == null ? "/" : start)))
			show(Environment.getExternalStorageDirectory());
	}

	/**
	 * Lists the folder's subfolders and the files with a wanted ending, or says that it can't be
	 * read and returns false.
	 */
	private boolean show(File dir) {
		File[] list = dir.listFiles();
		if (list == null) {
			Toast.makeText(this, getString(R.string.cant_read_folder, dir.getPath()), Toast.LENGTH_LONG).show();
			return false;
		}
		mDir = dir;
		((TextView) findViewById(R.id.path)).setText(dir.getAbsolutePath());
		Arrays.sort(list);
		mFiles.clear();
		List<String> names = new ArrayList<String>();
		if (dir.getParentFile() != null) {
			mFiles.add(dir.getParentFile());
			names.add("../");
		}
		for (File f : list)
			if (f.isDirectory()) {
				mFiles.add(f);
				names.add(f.getName() + "/");
			}
		for (File f : list)
			if (f.isFile() && wanted(f.getName())) {
				mFiles.add(f);
				names.add(f.getName());
			}
		setListAdapter(new ArrayAdapter<String>(this, R.layout.file_dialog_row, R.id.fdrowtext, names));
		return true;
	}

	private boolean wanted(String name) {
		if (mFilter == null)
			return true;
		for (String ending : mFilter)
			if (name.toLowerCase().endsWith("." + ending.toLowerCase()))
				return true;
		return false;
	}

	/**
	 * A folder is entered; a file is returned when opening, or its name taken when creating.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File f = mFiles.get(position);
		if (f.isDirectory())
			show(f);
		else if (mCreate)
			((EditText) findViewById(R.id.fdEditTextFile)).setText(f.getName());
		else
			finishWith(f);
	}

	private void finishWith(File f) {
		setResult(RESULT_OK, getIntent().putExtra("RESULT_PATH", f.getAbsolutePath()));
		finish();
	}
}
