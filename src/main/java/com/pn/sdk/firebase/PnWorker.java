/*
 * Background task that WorkManager runs when PnFirebaseMessagingService.scheduleJob enqueues it.
 * doWork only logs and returns success, so WorkManager marks the work finished and does not retry
 * it.
 */
package com.pn.sdk.firebase;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pn.sdk.utils.PnLog;

public class PnWorker extends Worker {

    private static final String TAG = "PnSDK PnWorker";


    public PnWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        PnLog.d(TAG, "Performing long running task in scheduled job");
        return Result.success();
    }
}
