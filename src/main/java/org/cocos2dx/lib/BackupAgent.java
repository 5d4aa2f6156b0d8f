package org.cocos2dx.lib;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class BackupAgent extends BackupAgentHelper {

	// Allocate a helper and add it to the backup agent
	 
	   public void onCreate(){
		  System.out.println( "HillClimbRacing: Adding backupagent..." );
	      // Backs up the same preferences file that Cocos2dxUserDefault writes, so the two names
	      // must stay in sync.
	      SharedPreferencesBackupHelper prefs = new SharedPreferencesBackupHelper( this, Cocos2dxUserDefault.GAME_SETTINGS_FILENAME );
	      // The key names this helper's data in the backup set, so changing it keeps earlier
	      // backups from being restored to it.
	      addHelper( "hcrprefs", prefs );
	   }
}
