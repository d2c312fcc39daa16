/*
 * Holds the mutable working state of one running speed-test measurement. That state covers the
 * server list, the test type, the maximum and current thread counts, elapsed time, byte counters
 * kept as an old and new pair, a 20-slot sample array, a completion flag and the worker that does
 * the transfer. Callers advance the run through the setters for the thread count, completed time,
 * index, data counters and completion flag. The mask constructor supplies defaults for everything
 * except type and maxThreads. For example, it starts index at 5, testDuration at 15, and creates a
 * fresh SpeedTestWorker and a zeroed sample array.
 */
package app.speedtest.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import speedtest.SpeedTestWorker;

public final class SpeedTestTask {
    /**
     * Final, but the list object itself is returned by its getter and can be changed by callers.
     */
    private final List<String> serverList;
    private int type;
    private int maxThreads;
    private int currThreads;
    private int currCompletedTime;
    /**
     * Never changed after construction; the mask default is 0.
     */
    private long delayBeforeTest;
    private int index;
    private long dataOld;
    private long dataNew;
    private int testDuration;
    /**
     * Replaced only through a constructor. getDataArray hands out this same array, so callers
     * write samples into it in place.
     */
    private long[] dataArray;
    private boolean isComplete;
    private SpeedTestWorker workerThread;

    /**
     * Stores every argument as given; there are no copies of the list or array and no range
     * checks.
     */
    public SpeedTestTask(List<String> serverList,
                         int type,
                         int maxThreads,
                         int currThreads,
                         int currCompletedTime,
                         long delayBeforeTest,
                         int index,
                         long dataOld,
                         long dataNew,
                         int testDuration,
                         long[] dataArray,
                         boolean isComplete,
                         SpeedTestWorker workerThread) {
        this.serverList = serverList;
        this.type = type;
        this.maxThreads = maxThreads;
        this.currThreads = currThreads;
        this.currCompletedTime = currCompletedTime;
        this.delayBeforeTest = delayBeforeTest;
        this.index = index;
        this.dataOld = dataOld;
        this.dataNew = dataNew;
        this.testDuration = testDuration;
        this.dataArray = dataArray;
        this.isComplete = isComplete;
        this.workerThread = workerThread;
    }

    public final int getCurrCompletedTime() { return currCompletedTime; }
    public final int getCurrThreads() { return currThreads; }
    /**
     * Returns the live array, not a copy, so writes by the caller show up in this task's equals,
     * hashCode and toString.
     */
    public final long[] getDataArray() { return dataArray; }
    public final long getDataNew() { return dataNew; }
    public final long getDataOld() { return dataOld; }
    public final long getDelayBeforeTest() { return delayBeforeTest; }
    public final int getIndex() { return index; }
    public final int getMaxThreads() { return maxThreads; }
    public final List<String> getServerList() { return serverList; }
    public final int getTestDuration() { return testDuration; }
    public final int getType() { return type; }
    public final SpeedTestWorker getWorkerThread() { return workerThread; }
    public final boolean isComplete() { return isComplete; }

    public final void setComplete(boolean complete) { isComplete = complete; }
    public final void setCurrCompletedTime(int time) { currCompletedTime = time; }
    public final void setCurrThreads(int threads) { currThreads = threads; }
    public final void setDataNew(long data) { dataNew = data; }
    public final void setDataOld(long data) { dataOld = data; }
    public final void setIndex(int idx) { index = idx; }

    // Applies the default value of every argument whose bit is set in defaultsMask;
    // type and maxThreads have no default.
    public SpeedTestTask(List<String> serverList, int type, int maxThreads, int currThreads,
                         int currCompletedTime, long delayBeforeTest, int index, long dataOld,
                         long dataNew, int testDuration, long[] dataArray, boolean isComplete,
                         SpeedTestWorker workerThread, int defaultsMask, DefaultConstructorMarker marker) {
        // Mask bits follow argument positions. Bit 0 is serverList, bits 1 and 2 are type and
        // maxThreads (never masked), and bit 3 (0x8) is currThreads. Setting every usable bit,
        // 0x1FF9, gives an empty ArrayList, zero counters, index 5, testDuration 15, a new
        // long[20], isComplete false and a new SpeedTestWorker.
        this((defaultsMask & 1) != 0 ? new ArrayList<String>() : serverList,
                type,
                maxThreads,
                (defaultsMask & 8) != 0 ? 0 : currThreads,
                (defaultsMask & 0x10) != 0 ? 0 : currCompletedTime,
                (defaultsMask & 0x20) != 0 ? 0L : delayBeforeTest,
                (defaultsMask & 0x40) != 0 ? 5 : index,
                (defaultsMask & 0x80) != 0 ? 0L : dataOld,
                (defaultsMask & 0x100) != 0 ? 0L : dataNew,
                (defaultsMask & 0x200) != 0 ? 15 : testDuration,
                // a new long[] is already filled with zeros
                (defaultsMask & 0x400) != 0 ? new long[20] : dataArray,
                (defaultsMask & 0x800) != 0 ? false : isComplete,
                (defaultsMask & 0x1000) != 0 ? new SpeedTestWorker() : workerThread);
    }

    /**
     * Compares fields in declaration order using null-safe equality for the objects.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SpeedTestTask)) return false;
        SpeedTestTask that = (SpeedTestTask) other;
        if (!Intrinsics.areEqual(serverList, that.serverList)) return false;
        if (type != that.type) return false;
        if (maxThreads != that.maxThreads) return false;
        if (currThreads != that.currThreads) return false;
        if (currCompletedTime != that.currCompletedTime) return false;
        if (delayBeforeTest != that.delayBeforeTest) return false;
        if (index != that.index) return false;
        if (dataOld != that.dataOld) return false;
        if (dataNew != that.dataNew) return false;
        if (testDuration != that.testDuration) return false;
        // Arrays do not override equals, so dataArray matches only when both tasks hold the same
        // array instance. Separate arrays with identical contents compare unequal.
        if (!Intrinsics.areEqual(dataArray, that.dataArray)) return false;
        if (isComplete != that.isComplete) return false;
        if (!Intrinsics.areEqual(workerThread, that.workerThread)) return false;
        return true;
    }

    /**
     * Uses the same 31-based fold as equals, with int overflow wrapping. serverList and
     * workerThread are dereferenced directly, so both must be non-null.
     */
    @Override
    public int hashCode() {
        int result = serverList.hashCode();
        result = result * 31 + type;
        result = result * 31 + maxThreads;
        result = result * 31 + currThreads;
        result = result * 31 + currCompletedTime;
        result = result * 31 + Long.hashCode(delayBeforeTest);
        result = result * 31 + index;
        result = result * 31 + Long.hashCode(dataOld);
        result = result * 31 + Long.hashCode(dataNew);
        result = result * 31 + testDuration;
        // Hashes the array's contents. Equal tasks share one array instance, so they still hash
        // alike, as the equals and hashCode contract requires.
        result = result * 31 + java.util.Arrays.hashCode(dataArray);
        // The boolean adds 1 or 0 after the usual multiply by 31.
        result = result * 31;
        int isCompleteInt = (isComplete ? 1 : 0);
        result = result + isCompleteInt;
        result = result * 31 + workerThread.hashCode();
        return result;
    }

    /**
     * Arrays.toString prints the sample values, for example "[0, 0, ...]" for a fresh array,
     * instead of the array's identity.
     */
    @Override
    public String toString() {
        return "SpeedTestTask(serverList=" + serverList + ", type=" + type + ", maxThreads=" + maxThreads +
                ", currThreads=" + currThreads + ", currCompletedTime=" + currCompletedTime +
                ", delayBeforeTest=" + delayBeforeTest + ", index=" + index + ", dataOld=" + dataOld +
                ", dataNew=" + dataNew + ", testDuration=" + testDuration +
                ", dataArray=" + Arrays.toString(dataArray) + ", isComplete=" + isComplete +
                ", workerThread=" + workerThread + ')';
    }
}
