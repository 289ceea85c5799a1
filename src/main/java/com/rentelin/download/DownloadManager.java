package com.rentelin.download;

/**
 * 文件下载管理（播放页面持有其引用，下载任务本身登记在 ConstantsValues.mDownloadTasks）
 */
public class DownloadManager {
}
