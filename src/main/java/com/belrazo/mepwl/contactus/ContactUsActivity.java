/*
 * Hosts the contact form: on first launch it creates a ContactUsFragment in the fragment
 * container, and it leaves in place any fragment the system restores.
 */
package com.belrazo.mepwl.contactus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.mepwl.R;

public class ContactUsActivity extends BaseActivity {

    /**
     * Create the Intent for this Activity
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ContactUsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wl_activity_contact_us);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment is added under the tag "ContactUsFragment" only when findFragmentById
        // returns null for the container.
        if (fragmentManager.findFragmentById(R.id.fragment_container) == null) {
            // On recreation the fragment manager restores the earlier fragment into the container,
            // so this branch runs only on first creation and no second copy is added.
            ContactUsFragment fragment = ContactUsFragment.newInstance();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, fragment, "ContactUsFragment");
            fragmentTransaction.commit();
        }
    }
}
