/*
 * An immutable carrier for onActivityResult's three arguments, so subscribers can match on
 * requestCode and resultCode; data may be null.
 */
package com.wellaren.data;

import android.content.Intent;

/** An activity result, posted on the event bus for the fragments that wait for it. */
public class ActivityResultEvent {
    public final int requestCode;
    public final int resultCode;
    public final Intent data;

    public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }
}
