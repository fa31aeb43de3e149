package com.elvator.browser;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UnkillService extends Service {
    private static UnkillService instance = null;

    public static UnkillService getInstance() {
        return instance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Runs in the foreground from creation on; instance is set so other code can reach the running
        // service.
        startForeground(1, new Notification());
        instance = this;
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If killed, the system restarts the service and redelivers the last intent.
        return START_REDELIVER_INTENT;
    }
}
