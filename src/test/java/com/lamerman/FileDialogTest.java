package com.lamerman;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.ListView;

import com.main.kdtesla.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileDialogTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private FileDialog startFrom(Activity caller, int requestCode)
	{
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		return Robolectric.buildActivity(FileDialog.class, started.intent).setup().get();
	}

	private static List<String> rows(ListView list)
	{
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add((String) list.getAdapter().getItem(i));
		}
		return names;
	}

	@Test
	public void opensAFileFromTheListedFolder() throws Exception
	{
		File dir = tmp.newFolder("projects");
		new File(dir, "sub").mkdir();
		File project = new File(dir, "exp1.mprj");
		project.createNewFile();
		new File(dir, "notes.txt").createNewFile();
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

		FileDialog.sendFileDialogIntent(caller, dir.getPath(), 3, 1302);
		FileDialog dialog = startFrom(caller, 1302);
		ListView list = dialog.getListView();
		assertEquals(List.of("../", "sub/", "exp1.mprj"), rows(list));
		shadowOf(list).performItemClick(2);

		ShadowActivity shadow = shadowOf(dialog);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(project.getPath(), shadow.getResultIntent().getData().getPath());
	}

	@Test
	public void saveModeReturnsTheTypedNameWithItsExtension() throws Exception
	{
		File dir = tmp.newFolder("export");
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

		FileDialog.sendFileDialogIntent(caller, new File(dir, "last.csv").getPath(), 2, 1201);
		FileDialog dialog = startFrom(caller, 1201);
		((EditText) dialog.findViewById(R.id.fdEditTextFile)).setText("run1");
		dialog.findViewById(R.id.fdButtonSave).performClick();

		ShadowActivity shadow = shadowOf(dialog);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(new File(dir, "run1.csv").getPath(), shadow.getResultIntent().getData().getPath());
	}
}
