/*
 * Finishes a chapter purchase reported by the fee web page: closes the unlock dialog for the
 * current book and redraws the reader's current page. It reaches the shared ChapterUnlockManager
 * through the DoCommandTask that scheduled it.
 */
package com.torbedor.cartoonreader.util;

import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.utils.LOG;

class ChapterPaySuccessTask implements Runnable {
    final DoCommandTask task;

    ChapterPaySuccessTask(DoCommandTask doCommandTask) {
        this.task = doCommandTask;
    }

    @Override
    public void run() {
        try {
            LOG.E("FeeUtils", "FeeJavascriptInterface # chapterPaySuccess : "
                    + task.feeJsInterface.chapterUnlockManager.userAutoBuy);
            // closeDialog gets the manager's book id narrowed to int.
            task.feeJsInterface.chapterUnlockManager.closeDialog((int) task.feeJsInterface.chapterUnlockManager.bookId);
            if (task.feeJsInterface.chapterUnlockManager.activity instanceof ActivityCartoon) {
                ((ActivityCartoon) task.feeJsInterface.chapterUnlockManager.activity).refreshCurrentPage();
            }
        } catch (Exception e) {
            // On any failure above, the screen is refreshed another way: through the reader's
            // refresh control, but only when the activity is the cartoon reader and that control
            // exists.
            LOG.E("FeeUtils", e.getMessage());
            if (task.feeJsInterface.chapterUnlockManager.activity instanceof ActivityCartoon &&
                    ((ActivityCartoon) task.feeJsInterface.chapterUnlockManager.activity).mIVRefresh != null) {
                ((ActivityCartoon) task.feeJsInterface.chapterUnlockManager.activity).mIVRefresh.performRefreshClick();
            }
        }
    }
}
