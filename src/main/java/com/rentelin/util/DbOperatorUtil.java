/*
 * Wraps greenDAO access to the file and message tables. Each method gets the shared DaoSession for
 * the context, builds one query or write on the matching DAO and returns the result. Several
 * where() calls on one builder are combined with AND, and most file queries put the newest
 * StartTime first. Deleting a file row also removes the file from disk, and deleting a common
 * message also sends a broadcast. Some writes catch exceptions and only print them, while others
 * let them reach the caller.
 */
package com.rentelin.util;

import android.content.Context;
import android.content.Intent;

import com.rentelin.dao.CommonMsgTableDao;
import com.rentelin.dao.DaoSession;
import com.rentelin.dao.FileTableDao;
import com.rentelin.dao.table.CommonMsgTable;
import com.rentelin.dao.table.FileTable;
import com.rentelin.dao.table.MsgTable;
import com.rentelin.domain.FileEntity;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.util.List;

public class DbOperatorUtil {

	// ==============================================
	/**
	 *云端文件查询
	 */
	// ==============================================
	public static List<FileTable> downloadedFromCloudVideoQuery(Context mContext,String deviceid,
			String startTime, String endTime) {

		/* 从本地获取已经下载的视频文件组合并去除初始节点已下载的文件列表 */
		QueryBuilder<FileTable> qb = DaoSession.getInstance(mContext)
				.getFileTableDao().queryBuilder();
		// Rows must have a StartIndex of at least 1, and the SQL BETWEEN range includes both
		// startTime and endTime.
		qb.where(FileTableDao.Properties.DeviceId.eq(deviceid),
				FileTableDao.Properties.StartTime.between(startTime, endTime),
				FileTableDao.Properties.StartIndex.ge(1));
		List<FileTable> fileList = qb
				.orderDesc(FileTableDao.Properties.StartTime)
				.list();
		return fileList;
	}

	/**
	 * 本地录像文件查询
	 */
	public static List<FileTable> localRecordQuery(Context mContext, 
			String deviceid, String startTime, String endTime) {
		QueryBuilder<FileTable> qb = DaoSession.getInstance(mContext)
				.getFileTableDao().queryBuilder();
		qb.where(FileTableDao.Properties.DeviceId.eq(deviceid),
				FileTableDao.Properties.FileType.eq(2),
				FileTableDao.Properties.StartTime.between(startTime, endTime));
		List<FileTable> fileList2 = qb
				.orderDesc(FileTableDao.Properties.StartTime).list();
		

		return fileList2;
	}

	/**
	 * 设备ID与文件类型查询
	 */
	public static List<FileTable> deviceIdAndFileTypeQuery(Context mContext,
			String deviceid, int fileType) {
		QueryBuilder<FileTable> qb = DaoSession.getInstance(mContext)
				.getFileTableDao().queryBuilder();
		List<FileTable> list = qb.where(FileTableDao.Properties.FileType.eq(fileType))
				.where(FileTableDao.Properties.DeviceId.eq(deviceid))
				.orderDesc(FileTableDao.Properties.StartTime).list();

		return list;
	}

	/**
	 * 文件类型查询
	 */
	public static List<FileTable> fileTypeQuery(Context mContext, int fileType) {
		QueryBuilder<FileTable> qb = DaoSession.getInstance(mContext)
				.getFileTableDao().queryBuilder();
		List<FileTable> list = qb.where(FileTableDao.Properties.FileType.eq(fileType))
				.orderDesc(FileTableDao.Properties.StartTime).list();

		return list;
	}

	/**
	 * 按照文件类型查询，限制10条数据
	 */
	public static List<FileTable> fileTypeQueryTen(Context mContext,
			int fileType, int page) {
		QueryBuilder<FileTable> qb = DaoSession.getInstance(mContext)
				.getFileTableDao().queryBuilder();
		// page counts from 1: page 3 skips 20 rows and returns rows 21 to 30 of the newest-first
		// list.
		List<FileTable> list = qb.where(FileTableDao.Properties.FileType.eq(fileType))
				.orderDesc(FileTableDao.Properties.StartTime)
				.offset(10 * (page - 1)).limit(10).list();

		return list;
	}

	/**
	 * 时间以及文件类型查询
	 */
	public static List<FileTable> timeAndFileTypeQuery(Context mContext,
			long start, long end, int fileType) {
		QueryBuilder<FileTable> qb = DaoSession.getInstance(mContext)
				.getFileTableDao().queryBuilder();
		// The order is set before the optional time bounds are added; the builder keeps both, so
		// the final list is still newest first.
		qb = qb.where(FileTableDao.Properties.FileType.eq(fileType))
				.orderDesc(FileTableDao.Properties.StartTime);// 降序排序

		// A bound of 0 or less is left out, so start 0 with a positive end returns every file of
		// the type up to end.
		if (start > 0)
			qb = qb.where(FileTableDao.Properties.StartTime.ge(start)); // 起始时间
		if (end > 0)
			qb = qb.where(FileTableDao.Properties.StartTime.le(end));// 结束时间

		List<FileTable> list = qb.list();

		return list;
	}

	//================文件表处理======================================
	public static List<FileTable> uuidQueryFileTables(Context mContext,
			String uuid) {
		QueryBuilder<FileTable> qb = DaoSession.getInstance(mContext)
				.getFileTableDao().queryBuilder();

		return qb.where(FileTableDao.Properties.Uuid.eq(uuid))
				.orderDesc(FileTableDao.Properties.StartTime).list();
	}

	public static List<FileTable> uuidQueryFileTables2(Context mContext,
			String uuid) {
		QueryBuilder<FileTable> qb = DaoSession.getInstance(mContext)
				.getFileTableDao().queryBuilder();

		return qb.where(FileTableDao.Properties.Uuid.eq(uuid))
				.orderDesc(FileTableDao.Properties.StartTime).list();
	}

	public static void insertFileTable(Context mContext, FileEntity table) {
		FileTableDao tableDao = DaoSession.getInstance(mContext)
				.getFileTableDao();
		// insertOrReplace overwrites any row with the same key, so saving an entity twice updates
		// it rather than failing.
		tableDao.insertOrReplace(table.conver2FileTable());
	}

	public static void insertCommonMsgTable(Context mContext,
			CommonMsgTable table) {
		CommonMsgTableDao dao = DaoSession.getInstance(mContext)
				.getCommonMsgTableDao();
		// Uses a plain insert, so a row whose key already exists makes the DAO throw, and the
		// exception reaches the caller.
		dao.insert(table);
	}

	public static void insertOrReplaceCommonMsgTable(Context mContext,
			CommonMsgTable table) {
		// Any failure is swallowed without logging, so callers cannot tell whether the row was
		// written.
		try{
		CommonMsgTableDao dao = DaoSession.getInstance(mContext)
				.getCommonMsgTableDao();
		dao.insertOrReplace(table);}catch(Exception e){

		}
	}

	public static List<FileTable> loadAllFileTable(Context mContext) {
		// Returns every row with no filter or ordering.
		return DaoSession.getInstance(mContext).getFileTableDao().loadAll();
	}

	public static void deleteFileTable(Context mContext, FileTable table) {
		DaoSession.getInstance(mContext).getFileTableDao().delete(table);
		// The row is removed first; the result of the disk delete is ignored, so a missing file
		// does not stop the call.
		deleteFile(table.getPath());
	}

	public static boolean deleteFile(String fileName) {
		File file = new File(fileName);
		// Returns true only when the path names an existing regular file that was deleted;
		// directories and missing paths give false.
		if (file.isFile() && file.exists()) {
			return file.delete();
		}
		return false;
	}

	public static void updateFileTable(Context mContext, FileEntity table) {
		DaoSession.getInstance(mContext).getFileTableDao()
				.update(table.conver2FileTable());
	}

	public static void updateFileTable(Context mContext, FileTable table) {
		DaoSession.getInstance(mContext).getFileTableDao().update(table);
	}

	//=================================================================
	
	//=================消息表处理==========================================
	
	public static List<CommonMsgTable> loadAllCommonMsgTables(Context mContext) {
		return DaoSession.getInstance(mContext).getCommonMsgTableDao()
				.loadAll();
	}

	public static List<CommonMsgTable> commonMsgQuery(Context mContext, int type) {
		QueryBuilder<CommonMsgTable> qb = DaoSession.getInstance(mContext)
				.getCommonMsgTableDao().queryBuilder()
				.where(CommonMsgTableDao.Properties.Type.eq(type))
				.orderDesc(CommonMsgTableDao.Properties.Sendtime);

		return qb.list();
	}

	public static List<CommonMsgTable> isReadCommonMsgQuery(Context mContext,
			int type, int isReadFlag) {
		// Both conditions must hold, and the newest Sendtime comes first.
		QueryBuilder<CommonMsgTable> qb = DaoSession.getInstance(mContext)
				.getCommonMsgTableDao().queryBuilder()
				.where(CommonMsgTableDao.Properties.Type.eq(type))
				.where(CommonMsgTableDao.Properties.ReadStatus.eq(isReadFlag))
				.orderDesc(CommonMsgTableDao.Properties.Sendtime);

		return qb.list();
	}

	public static List<CommonMsgTable> commonMsgIdQuery(Context mContext,
			String commonId) {
		// Matches on Messageid with no ordering, so the list comes back in whatever order the
		// database returns.
		QueryBuilder<CommonMsgTable> qb = DaoSession.getInstance(mContext)
				.getCommonMsgTableDao().queryBuilder()
				.where(CommonMsgTableDao.Properties.Messageid.eq(commonId));

		return qb.list();
	}

	public static void updateCommonMsg(Context mContext, CommonMsgTable table) {
		try {
			CommonMsgTableDao dao = DaoSession.getInstance(mContext)
					.getCommonMsgTableDao();
			// Uses insertOrReplace, so a message not yet stored is inserted instead of updated.
			dao.insertOrReplace(table);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteMsgTable(Context mContext, MsgTable table) {
		try {
			DaoSession.getInstance(mContext)
					.getMsgTableDao().delete(table);
		} catch (Exception e) {
			// A failed delete is only printed; the caller is not told.
			e.printStackTrace();
		}
	}

	public static void deleteCommonMsgTable(Context mContext,
			CommonMsgTable table) {
		try {
			// The broadcast goes out before the delete, so it is sent even if the delete then
			// fails and is caught.
			Intent intent = new Intent("delete.commonmsgtable.action");
			mContext.sendBroadcast(intent);
			CommonMsgTableDao tableDao = DaoSession.getInstance(mContext)
					.getCommonMsgTableDao();
			tableDao.delete(table);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
