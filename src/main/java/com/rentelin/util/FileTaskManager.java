/*
 * Tracks download tasks in static Hashtables keyed by the entity's uuid. addDownloadFile either
 * marks a file that already exists on disk with synType 3, or registers the task. A uuid that is
 * already registered returns the stored instance, so callers share it. removeDownloadFile drops
 * the entry.
 */
package com.rentelin.util;

import com.rentelin.constants.ConstantsValues;
import com.rentelin.domain.FileEntity;

import java.io.File;
import java.util.Hashtable;

/**
 * 文件任务管理
 * 
 */
public class FileTaskManager {
	private static Hashtable<String, FileEntity> id_download = new Hashtable<String, FileEntity>();
	private static Hashtable<String, FileEntity> id_upload = new Hashtable<String, FileEntity>();

	public static FileEntity addDownloadFile(FileEntity entify) {
		// The local path is fileRootPath/<belong.sipId>/<filename>.
		File file = new File(ConstantsValues.fileRootPath, entify.belong.sipId + "/" + entify.filename);
		if (file.exists()) {
			entify.synType = 3;
		} else {
			
			// For a duplicate uuid the incoming entity is discarded and the first registered
			// instance is returned.
			FileEntity ent = id_download.get(entify.uuid);
			if (ent == null) {
				ent = entify;
				id_download.put(entify.uuid, ent);
			}
			entify = ent;
		}
		return entify;
	}

	public static void removeDownloadFile(FileEntity entify) {
		id_download.remove(entify.uuid);
	}

}
