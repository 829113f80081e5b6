// Stand-in for Unity's player activity (not Unity itself): a plain activity that the game's
// activity extends.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty, unlike Unity's activity, which creates and runs the player view.
 */
public class UnityPlayerActivity extends Activity {
}
