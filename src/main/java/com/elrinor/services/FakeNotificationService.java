package com.elrinor.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Nothing starts this service; NewRouteDetailsActivity only stops it.
 */
public class FakeNotificationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
