/*
 * Records microphone audio to an AMR-NB file through the platform MediaRecorder. Calls must follow
 * its state order: CreateMediaRecorder, SetMediaRecorder, SetMediaRecorderSaveFile,
 * SetMediaRecorderPrepare, StartMediaRecorder, StopMediaRecorder. Stopping also releases the
 * recorder, so the next recording needs CreateMediaRecorder again.
 */
package com.xt.mediarecorder;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MediaRecorderLocal
{
  private MediaRecorder myRecorder;

  public void CreateMediaRecorder()
  {
    this.myRecorder = new MediaRecorder();
  }

  public void SetMediaRecorder()
  {
    // Source, then output format, then encoder, because MediaRecorder rejects these calls in
    // another order.
    this.myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    this.myRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
    this.myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
  }

  public void SetMediaRecorderSaveFile(String strFileName)
  {
    String strdir = null;
    // The argument is used as a directory, not as a file name. Null falls back to
    // XTXK/MediaRecorder on external storage.
    if(strFileName == null)
    {
    	strdir = createMediaRecorderDir();
    }
    else
    {
    	strdir = strFileName;
    }
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HHmmss", Locale.getDefault());
    // The file is named from the current time with pattern yyyy-MM-dd HHmmss plus .amr, so two
    // recordings started within the same second share a path.
    final String paths = strdir+"/"+sdf.format(new Date())+".amr";
    File saveFilePath = new File(paths);
    this.myRecorder.setOutputFile(saveFilePath.getAbsolutePath());
    try
    {
        saveFilePath.createNewFile();
    }
    catch (IOException e)
    {
       e.printStackTrace();
    }
  }

  public void SetMediaRecorderPrepare()
  {
    try
    {
      this.myRecorder.prepare();
    }
    catch (IllegalStateException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public void StartMediaRecorder()
  {
    this.myRecorder.start();
  }

  public void StopMediaRecorder()
  {
    try
    {
      this.myRecorder.stop();
    }
    finally
    {
      // Release runs even if stop throws, so the recorder is freed either way.
      this.myRecorder.release();
    }
  }
  
  private String createMediaRecorderDir()
  {
	  String LOG_PATH_SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "XTXK" + File.separator + "MediaRecorder";
	  File file = new File(LOG_PATH_SDCARD_DIR);
		if(!file.isDirectory()){
			file.mkdirs();
		}
		return LOG_PATH_SDCARD_DIR;
  }
}
