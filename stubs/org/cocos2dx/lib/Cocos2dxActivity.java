/*
 * Stand-in for cocos2d-x's Java activity, part of the game engine, which no registry serves:
 * a plain Activity that loads the game's native library (stubs/jni/game.c).
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

	static {
		System.loadLibrary("game");
	}
}
