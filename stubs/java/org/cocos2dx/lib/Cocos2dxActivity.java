// Plain stand-in for the Cocos2d-x engine's org.cocos2dx.lib.Cocos2dxActivity (the engine is not
// rebuilt here): the activity that hosts the game. setPackageName keeps the package and the path
// of its apk, where the engine reads the game's files from.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;

public class Cocos2dxActivity extends Activity {
	private static String packageName;
	private static String apkPath;

	protected void setPackageName(String packageName) {
		Cocos2dxActivity.packageName = packageName;
		try {
			apkPath = getApplication().getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
		} catch (NameNotFoundException e) {
			throw new RuntimeException("no such package: " + packageName, e);
		}
	}
}
