/*
 * Models one photo or recorded file, local or cloud, with its download state, and converts to and
 * from the FileTable row used for storage. The FileTable constructor copies the stored columns,
 * splits the comma-joined tags into a list and looks up the owning SipInfo by device ID;
 * conver2FileTable reverses this by joining tags with commas and storing belong's deviceId.
 * progress, status, isPlayRecord and videoFileId never reach the row, and recordCover is written
 * to it but not read back, so these live only in memory.
 */
package com.rentelin.domain;

import com.rentelin.dao.table.FileTable;
import com.rentelin.util.SipInfoManager;

import java.io.Serializable;
import java.util.ArrayList;

public class FileEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	public String fileid;
    public String devid;
    public String uploadtime;
    public String fileUrl;
    public String starttime;
    public String endtime;
    public String describe;
    
    
    public String uuid;//      文件唯一ID
    public String md5;// 文件哈希值
    public String url;//        文件URL[包含相对路径]
    public String path;
    public String recordCover;//视频封面路径
    public String filename;
    public String videoFileId;//和视频文件绑定的的id;
    public ArrayList<String> tags;
    public SipInfo belong;
    
    
    
    public int synType;//文件类型 1、本地(录像)文件   2.云文件(包含录像和图片)
	public int sourceType;//资源类型  0、摄像头文件(包含实时录像，以及实况图片)   1、录像文件 ,跟下载有关
	public int fileType;//文件类型 1、图片   2.录像文件
	public float progress;//下载进度
	public long filesize;//文件大小
	public long startIndex;
	
	
	/**
	 * No constructor sets this, so a new entity starts at NO_DOWNLOAD (0).
	 */
	public int status;//0 no download, 1 downloading ,2 pause, 3downloaded
	public static final int NO_DOWNLOAD=0;
	public static final int DOWNLOADING=1;
	public static final int PAUSE=2;
	public static final int DOWNLOADED=3;
	
	
	public boolean isPlayRecord;//是否点开当做民视频
	/**
	 * Sets progress and isPlayRecord to the values Java already gives them, 0 and false; all other
	 * fields stay null or zero.
	 */
	public FileEntity() {
		progress=0;
		isPlayRecord=false;
	}
	public static final int SOURCE_TYPE_LIVE=0;
	public static final int SOURCE_TYPE_RECORD=1;
	
	
	public static final int FILE_TYPE_PHOTO=1;
	public static final int FILE_TYPE_RECORD=2;
	
	public static final int SYN_TYPE_LOCAL=1;
	public static final int SYN_TYPE_CLOUD=2;
	public static final int SYN_TYPE_TOTAL=3;
	
	/**
	 * The long times are stored as decimal text, so 1500 becomes "1500"; fields not passed, such
	 * as fileid, url and tags, stay null.
	 */
	public FileEntity(String filename,long starttime,long endtime,SipInfo belong,int synType,int fileType) {
		progress=0;
		isPlayRecord=false;
		this.filename=filename;
		this.starttime=String.valueOf(starttime);
		this.endtime=String.valueOf(endtime);
		this.belong=belong;
		this.synType=synType;
		this.fileType=fileType;
	}
	
	public FileEntity(FileTable table) {
		progress=0;
		isPlayRecord=false;
		this.fileid=table.getFileid();
		this.devid=table.getDevid();
		this.uploadtime=table.getUploadtime();
		this.fileUrl=table.getFileUrl();
		this.describe=table.getDescribe();
		this.uuid=table.getUuid();
		this.md5=table.getMd5();
		this.url=table.getUrl();
		this.path=table.getPath();
		this.filename=table.getFileName();
		// A null column leaves tags null rather than empty; split drops trailing empty pieces, so
		// "a,b," gives [a, b], while an empty string gives one empty tag.
		String tag=table.getTags();
		if (tag!=null) {
			String tags[]=tag.split(",");
			if (tags!=null) {
				ArrayList<String> tagList=new ArrayList<String>();
				for (String string : tags) {
					tagList.add(string);
				}
				this.tags=tagList;
			}
		}
		this.starttime=table.getStartTime();
		this.endtime=table.getEndTime();
		// belong is resolved through SipInfoManager only when the row has a device ID, and
		// whatever that lookup returns is stored as is.
		if (table.getDeviceId()!=null) {
			SipInfo info=SipInfoManager.getSipInfoById(table.getDeviceId());
			this.belong=info;
		}
		this.synType=table.getSynType();
		this.sourceType=table.getSourceType();
		this.fileType=table.getFileType();
		this.startIndex=table.getStartIndex();
		this.filesize=table.getFilesize();
	}
	
	/**
	 * Joins tags with commas so the FileTable constructor can split them back: for ["a","b"] the
	 * loop appends "a", then ",b", giving "a,b". A null list stores null, an empty list stores an
	 * empty string, and a tag containing a comma comes back as two tags.
	 */
	public FileTable conver2FileTable(){
		StringBuilder tagBuilder=new StringBuilder();
		//aaaa,bbb,ccc
		if (tags!=null) {
			for (int i = 0; i < tags.size(); i++) {
				String string = tags.get(i);
				if (i!=0) {
					tagBuilder.append(",");
				}
				tagBuilder.append(string);
			}
		}
		
		
		// Takes the device ID from belong; when belong is null the device ID is null.
		FileTable table=new FileTable(fileid, devid, uploadtime, fileUrl, describe, uuid, md5, url, filename, path, recordCover, tags==null?null:tagBuilder.toString(), starttime, endtime, belong==null?null:belong.deviceId,synType, sourceType, fileType, filesize, startIndex);
		return table;
	}

	@Override
	public String toString() {
		return "FileEntity [fileid=" + fileid + ", devid=" + devid
				+ ", uploadtime=" + uploadtime + ", fileUrl=" + fileUrl
				+ ", starttime=" + starttime + ", endtime=" + endtime
				+ ", describe=" + describe + ", uuid=" + uuid + ", md5=" + md5
				+ ", url=" + url + ", path=" + path + ", recordCover="
				+ recordCover + ", filename=" + filename + ", videoFileId="
				+ videoFileId + ", tags=" + tags + ", belong=" + belong
				+ ", synType=" + synType + ", sourceType=" + sourceType
				+ ", fileType=" + fileType + ", progress=" + progress
				+ ", filesize=" + filesize + ", startIndex=" + startIndex
				+ ", status=" + status + ", isPlayRecord=" + isPlayRecord + "]";
	}
}
