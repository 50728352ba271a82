/*
 * Has no content view of its own; the dialog is its whole UI. Showing the dialog in a transaction
 * that is added to the back stack ties its dismissal to a back-stack pop, and the back-stack
 * listener finishes the activity once the count reaches zero.
 */
package com.elrinor.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.elrinor.fragments.AlertFragmentDialog;

/**
 * Plays EXTRA_URL under EXTRA_TITLE in an AlertFragmentDialog and finishes when the dialog goes.
 */
public class VideoActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final FragmentManager fm = getSupportFragmentManager();
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Zero entries means the dialog's transaction has been popped, so the activity
                // closes with it.
                if (fm.getBackStackEntryCount() == 0) {
                    finish();
                }
            }
        });

        // Only on a fresh start; after recreation the fragment manager restores the dialog and its
        // back-stack entry, and showing it again would stack a second dialog.
        if (savedInstanceState == null) {
            FragmentTransaction ft = fm.beginTransaction();
            // Added before show() because show() commits the transaction, after which it can no
            // longer be changed.
            ft.addToBackStack(null);
            AlertFragmentDialog.newInstance(getIntent().getStringExtra("com.elrinor.amersfoort.intent.EXTRA_TITLE"),
                    getIntent().getStringExtra("com.elrinor.amersfoort.intent.EXTRA_URL")).show(ft, "dialog_video");
        }
    }
}
