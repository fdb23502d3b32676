package com.wellaren.activity.forum;

import android.app.Activity;

/** The forum's people screen, which this code does not hold: a plain screen that opens. */
public class ForumPeopleActivity extends Activity {
}
