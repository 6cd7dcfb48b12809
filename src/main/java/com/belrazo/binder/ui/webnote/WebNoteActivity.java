package com.belrazo.binder.ui.webnote;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts the note editor, which the intent's extras set up.
 */
public class WebNoteActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            WEditorFragment fragment = new WEditorFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        }
    }
}
