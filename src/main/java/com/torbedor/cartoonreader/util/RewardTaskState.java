/*
 * Tracks one reward task through numbered stages held in process and turns a late resume into the
 * start of a countdown. When the stage is 1, setResumeTimeTmp fires the listener and moves to
 * stage 3 if more than 5000 ms have passed since the recorded click time. The boolean queries each
 * test one stage or one range of process. The static showQuick throttles repeated calls across all
 * instances.
 */
package com.torbedor.cartoonreader.util;

public class RewardTaskState {

    public interface RewardCountDownListener {
        void onBeginRewardCountDown();
    }

    // 1 点击,2下载中，3倒计时，4下载任务完成，5.安装文件完成
    public int process = 0;
    public long startClickTime = 0;
    public long resumeTime = 0;
    private boolean downloadFail = false;
    private RewardCountDownListener rewardListener;
    /**
     * Static, so the 500 ms window is shared by every caller rather than kept per instance.
     */
    private static long lastQuickTime;

    /**
     * 500ms 内重复调用时返回 true
     */
    public static boolean showQuick() {
        // The first call after at least 500 ms records the time and returns false. Calls inside
        // the window return true and do not move its start, so calls at 0, 300 and 600 ms give
        // false, true, false.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastQuickTime >= 500) {
            lastQuickTime = currentTime;
            return false;
        }

        return true;
    }

    public boolean isDownloadFail() {
        return downloadFail;
    }

    public void setDownloadFail(boolean fail) {
        this.downloadFail = fail;
    }

    public long getResumeTimeTmp() {
        return resumeTime;
    }

    public long getStartClickTimeTmp() {
        return startClickTime;
    }

    public void setStartClickTimeTmp(long l) {
        this.startClickTime = l;
    }

    public void setResumeTimeTmp(long resumeTime) {
        this.resumeTime = resumeTime;
        // For example, a click recorded at 10000 and a resume at 16000 give 6000 > 5000, so the
        // countdown starts if a listener is set; without a listener the stage stays 1.
        if (getProcess() == 1 && resumeTime - getStartClickTimeTmp() > 5000) {
            if (rewardListener != null) {
                rewardListener.onBeginRewardCountDown();
                setProcess(3);
            }
        }
    }

    public int getProcess() {
        return process;
    }

    public void setProcess(int p) {
        this.process = p;
    }

    public void setUnlockChapterDownloadAdListener(RewardCountDownListener listener) {
        this.rewardListener = listener;
    }

    public boolean isAPPInstalled() {
        return process == 5;
    }

    public boolean hasDoingTask() {
        return process > 0 && process < 5;
    }

    public boolean isAppInstalled() {
        return process == 5;
    }

    public boolean isIdleStatus() {
        return process <= 0;
    }

    public boolean isAppDownloaded() {
        return process == 4;
    }

    public boolean isAppDownloading() {
        return process == 2;
    }

    public boolean isCountDown() {
        return process == 3;
    }

}
