/*
 * An empty FragmentActivity subclass that screens can extend as one shared base type.
 */
package com.tellevan.artivleactivity;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
}
