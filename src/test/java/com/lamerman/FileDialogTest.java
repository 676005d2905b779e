package com.lamerman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syterio.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The file dialog's results, started with the extras NBodyActivity gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDialogTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static FileDialog open(String start, int mode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDialog.class)
				.putExtra("START_PATH", start).putExtra("CAN_SELECT_DIR", false).putExtra("SELECTION_MODE", mode)
				.putExtra("FORMAT_FILTER", new String[] { "xml" });
		return Robolectric.buildActivity(FileDialog.class, intent).setup().get();
	}

	private static String row(ListView list, int i) {
		return (String) list.getAdapter().getItem(i);
	}

	@Test
	public void createReturnsTheTypedNameInTheFolderAndRefusesAnEmptyOne() {
		FileDialog dialog = open(tmp.getRoot().getPath(), 0);
		dialog.findViewById(R.id.fdButtonCreate).performClick();
		assertFalse(dialog.isFinishing());
		assertEquals("Type a file name first", ShadowToast.getTextOfLatestToast());

		((EditText) dialog.findViewById(R.id.fdEditTextFile)).setText("sim");
		dialog.findViewById(R.id.fdButtonCreate).performClick();
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertEquals(new File(tmp.getRoot(), "sim").getPath(), shadowOf(dialog).getResultIntent().getStringExtra("RESULT_PATH"));
	}

	@Test
	public void openListsFoldersAndWantedFilesEntersFoldersAndReturnsTheFileTapped() throws Exception {
		File folder = tmp.newFolder("saves");
		File sim = new File(folder, "sim.xml");
		sim.createNewFile();
		new File(folder, "notes.txt").createNewFile();
		FileDialog dialog = open(tmp.getRoot().getPath(), 1);
		ListView list = dialog.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("../", row(list, 0));
		assertEquals("saves/", row(list, 1));
		shadowOf(list).performItemClick(1);
		assertEquals(folder.getPath(), ((TextView) dialog.findViewById(R.id.path)).getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("sim.xml", row(list, 1));
		shadowOf(list).performItemClick(1);
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertEquals(sim.getPath(), shadowOf(dialog).getResultIntent().getStringExtra("RESULT_PATH"));
	}

	@Test
	public void anUnreadableStartFolderIsReportedAndCancelReturnsNothing() {
		FileDialog dialog = open("/no/such/folder", 1);
		assertEquals("Folder /no/such/folder can't be read", ShadowToast.getTextOfLatestToast());
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
				((TextView) dialog.findViewById(R.id.path)).getText().toString());
		dialog.findViewById(R.id.fdButtonCancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
		assertTrue(dialog.isFinishing());
	}
}
