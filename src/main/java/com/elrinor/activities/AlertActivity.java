/*
 * Shows the same screen as its parent VideoActivity, and on creation dismisses every notification
 * this app has posted.
 */
package com.elrinor.activities;

import android.app.NotificationManager;
import android.os.Bundle;

public class AlertActivity extends VideoActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        nm.cancelAll();
    }
}
