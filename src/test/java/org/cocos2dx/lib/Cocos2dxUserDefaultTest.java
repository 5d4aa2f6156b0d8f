/*
 * Checks that values set through Cocos2dxUserDefault stay unseen until flush writes them to the
 * game settings SharedPreferences file and tells BackupManager of the change. It also checks that
 * the manifest's BackupAgent backs up that same file. The first two tests start MainActivity
 * before touching the settings.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.ParcelFileDescriptor;

import com.talrira.game.GameTestRunner;
import com.talrira.game.TestSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.BackupDataOutputFactory;

@RunWith(GameTestRunner.class)
public class Cocos2dxUserDefaultTest {
	@Test
	public void flushCommitsToTheSettingsFileAndTellsBackupOnce() {
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.start();

		Cocos2dxUserDefault.setIntegerForKey("coins", 120);
		Cocos2dxUserDefault.setFloatForKey("volume", 0.5f);
		Cocos2dxUserDefault.setStringForKey("name", "bob");
		Cocos2dxUserDefault.flush();
		// Two flushes in a row still leave the data-changed count at 1.
		Cocos2dxUserDefault.flush();

		SharedPreferences file = app.getSharedPreferences(Cocos2dxUserDefault.GAME_SETTINGS_FILENAME, Context.MODE_PRIVATE);
		assertEquals(120, file.getInt("coins", 0));
		// A delta of 0 asks for an exact match, and 0.5 is exact in binary floating point.
		assertEquals(0.5f, file.getFloat("volume", 0), 0);
		assertEquals("bob", file.getString("name", null));
		// The getters give back the same values that were read straight from the file above.
		assertEquals(120, Cocos2dxUserDefault.getIntegerForKey("coins", 0));
		assertEquals(0.5f, Cocos2dxUserDefault.getFloatForKey("volume", 0), 0);
		assertEquals("bob", Cocos2dxUserDefault.getStringForKey("name", null));
		assertTrue(Cocos2dxUserDefault.hasValue("coins"));
		assertEquals(1, shadowOf(new BackupManager(app)).getDataChangedCount());
	}

	@Test
	public void gettersGiveTheDefaultUntilAValueIsFlushed() {
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.start();

		Cocos2dxUserDefault.setIntegerForKey("level", 4);
		// Before a flush, hasValue is false and the getter gives the caller's default of -1 rather
		// than the 4 that was set.
		assertFalse(Cocos2dxUserDefault.hasValue("level"));
		assertEquals(-1, Cocos2dxUserDefault.getIntegerForKey("level", -1));
		assertEquals(2.5f, Cocos2dxUserDefault.getFloatForKey("missing", 2.5f), 0);
		assertEquals("none", Cocos2dxUserDefault.getStringForKey("missing", "none"));
		// Nothing has been flushed yet, so no backup has been asked for.
		assertEquals(0, shadowOf(new BackupManager(app)).getDataChangedCount());

		Cocos2dxUserDefault.flush();
		assertEquals(4, Cocos2dxUserDefault.getIntegerForKey("level", -1));
		assertEquals(1, shadowOf(new BackupManager(app)).getDataChangedCount());
	}

	@Test
	public void theManifestsBackupAgentBacksUpTheSettingsFile() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The application info read from the manifest must name this BackupAgent.
		assertEquals(BackupAgent.class.getName(), app.getApplicationInfo().backupAgentName);

		// the helper finds the files it backs up through getSharedPreferencesPath
		final List<String> files = new ArrayList<String>();
		BackupAgent agent = new BackupAgent();
		agent.attach(new ContextWrapper(app) {
			@Override
			public File getSharedPreferencesPath(String name) {
				files.add(name);
				return super.getSharedPreferencesPath(name);
			}
		});
		// onCreate runs after attach, so the wrapped context is the one in place when onBackup
		// asks for file paths.
		agent.onCreate();
		// This file serves as the new-state descriptor, created if absent and opened read-write.
		// The null old state passed with it makes this a first backup.
		File state = new File(app.getFilesDir(), "backup_state");
		agent.onBackup(null, BackupDataOutputFactory.newInstance(),
				ParcelFileDescriptor.open(state, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE));

		// Exactly one path is asked for, and it is the game settings file.
		assertEquals(1, files.size());
		assertEquals(Cocos2dxUserDefault.GAME_SETTINGS_FILENAME, files.get(0));
	}
}
