package com.torbedor.cartoonreader.download;

/** 下载状态
 *
 */
public enum DownloadStatus {
    /** 默认 */
    DEFAULT,
    /** 停止 */
    STOP,
    /** 下载中 */
    RUN,
    /** 等待中 */
    WAIT,
    /** 下载完成 */
    FINISH,
    /** 下载错误 */
    ERROR,
    /** 获取章节费用中 */
    LOADING_FEE;
}
