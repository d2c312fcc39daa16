/*
 * Runs as a WorkManager coroutine job that hands the sending of pending speed tests to the shared
 * repository singleton and then reports success.
 */
package com.ixnebex.speedtesttv.background;

import android.content.Context;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;

import com.ixnebex.speedtesttv.repo.CommonRepository;

import kotlin.coroutines.Continuation;

public final class ResultSyncWorker extends CoroutineWorker {
    private final Context context;

    public ResultSyncWorker(Context context, WorkerParameters params) {
        super(context, params);

        this.context = context;
    }

    @Override
    public Object doWork(Continuation<? super Result> continuation) {
        // Success is reached only if this call returns; an exception thrown here escapes doWork
        // and the work fails instead.
        CommonRepository.Companion.getInstance(getContext()).sendPendingSpeedTests();
        return Result.success();
    }

    public final Context getContext() {
        return context;
    }
}
