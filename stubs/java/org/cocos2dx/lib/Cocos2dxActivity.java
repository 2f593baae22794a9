// Plain stand-in for the Cocos2d-x engine's org.cocos2dx.lib.Cocos2dxActivity (the engine is not
// rebuilt here): the activity that hosts the game. The engine would read the game's files from
// the apk of the package given to setPackageName; here there are none to read.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

	protected void setPackageName(String packageName) {
	}
}
