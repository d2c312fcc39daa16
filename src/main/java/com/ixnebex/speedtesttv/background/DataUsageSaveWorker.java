package com.ixnebex.speedtesttv.background;

import android.content.Context;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;

import com.ixnebex.speedtesttv.repo.CommonRepository;

import kotlin.coroutines.Continuation;

/**
 * Background job that saves data usage through the shared CommonRepository instance each time it
 * runs.
 */
public final class DataUsageSaveWorker extends CoroutineWorker {
    private final Context context;

    public DataUsageSaveWorker(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    @Override
    public Object doWork(Continuation<? super Result> continuation) {
        // Any exception from saveDataUsage propagates out of doWork, so the work fails instead of
        // reporting success; success is returned only after the save call completes.
        CommonRepository.Companion.getInstance(getContext()).saveDataUsage();
        return Result.success();
    }

    public final Context getContext() {
        return context;
    }
}
