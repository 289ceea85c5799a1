/*
 * Wraps one FileEntity by reference and changes its status in place, so the change is seen
 * wherever the same entity is held.
 */
package com.rentelin.download;

import com.rentelin.domain.FileEntity;

/**
 * 一个文件的下载任务（保存在 ConstantsValues.mDownloadTasks 中）
 */
public class DownloadTask {
    /**
     * Must be non-null: resetStutus reads its status.
     */
    private FileEntity fileEntity;

    public DownloadTask(FileEntity fileEntity) {
        this.fileEntity = fileEntity;
    }

    /**
     * 断网时调用：正在下载的任务改为暂停，等待重新开始
     */
    public void resetStutus() {
        if (fileEntity.status == FileEntity.DOWNLOADING) {
            fileEntity.status = FileEntity.PAUSE;
        }
    }
}
