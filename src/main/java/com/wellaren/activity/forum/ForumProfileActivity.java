package com.wellaren.activity.forum;

import android.app.Activity;

/** The forum's profile screen, which this code does not hold: a plain screen that opens. */
public class ForumProfileActivity extends Activity {
}
