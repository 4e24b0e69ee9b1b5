package com.talvetro.runningman;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity opened when the notification from _TestCall is tapped.
 */
public class MyActivity extends Activity
{
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
}
