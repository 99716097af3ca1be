// Stand-in for the game engine's activity (com.cocos.lib.CocosActivity): a plain Activity.
package com.cocos.lib;

import android.app.Activity;

public class CocosActivity extends Activity {
}
