package com.belrazo.binder.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Root of the app's activities.
 */
public abstract class CoreActivity extends AppCompatActivity {
}
