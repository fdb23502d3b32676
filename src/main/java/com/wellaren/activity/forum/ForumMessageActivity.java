package com.wellaren.activity.forum;

import android.app.Activity;

/** The forum's messages screen, which this code does not hold: a plain screen that opens. */
public class ForumMessageActivity extends Activity {
}
