// Plain stand-in for the Cocos2d-x engine's org.cocos2dx.lib.Cocos2dxEditText (the engine is not
// rebuilt here): the text field the engine types the game's input into.
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.EditText;

public class Cocos2dxEditText extends EditText {

	public Cocos2dxEditText(Context context) {
		super(context);
	}
}
