/*
 * Base for fragment activities that, for their whole life from creation to destruction, listen for
 * the app's show-alert broadcast and answer it by bringing up NewRouteDetailsActivity with the
 * broadcast's extras. Between resume and pause they also set the shared Constants.IS_FOREGROUND
 * flag, which NewRouteDetailsActivity reads to decide whether to show an alert at once or wait.
 */
package com.elrinor.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.elrinor.Constants;

public abstract class AlertFragmentActivity extends SherlockFragmentActivity {
    
    /**
     * Copies every extra of the broadcast into the new intent, so the place id and show-alert flag
     * reach NewRouteDetailsActivity.onNewIntent.
     */
    private BroadcastReceiver alertBroadcastReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // SINGLE_TOP with CLEAR_TOP reuses an existing instance and delivers the intent to
            // onNewIntent instead of stacking a new copy.
            Intent alertIntent = new Intent(context, NewRouteDetailsActivity.class)
                    .putExtras(intent)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(alertIntent);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        // Registered in onCreate and unregistered in onDestroy, so alerts are still received while
        // the activity is paused.
        registerReceiver(alertBroadcastReceiver, new IntentFilter("com.elrinor.amersfoort.intent.ACTION_SHOW_ALERT"));
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Shared static state: any subclass instance in front sets it, and whichever one pauses
        // clears it.
        Constants.IS_FOREGROUND = true;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        Constants.IS_FOREGROUND = false;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        unregisterReceiver(alertBroadcastReceiver);
    }
    
}
