/*
 * Static helpers that capture photos and recordings from a native render task into per-device
 * folders, turn captured bitmaps into JPEG files, play a notification sound or vibration, and
 * manage Wi-Fi through WifiManager, partly by reflection. record, takePhoto and takeRecodCover
 * build target paths with getFilePath and fill the FileEntity they are given, and both picture
 * paths hand the captured bitmap to changePictureFormat. The takePhoto flag, the media player and
 * the vibrator are static, so every caller shares them. The Wi-Fi, folder and screen helpers do
 * not depend on each other.
 */
package com.rentelin.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Vibrator;

import com.rentelin.constants.Config;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.domain.FileEntity;
import com.rentelin.xtview.GlRenderNative;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 工具类
 */
public class XTUtils {

    /** 拍照文件 */
    public static final int TYPE_FILE_PHOTO = 1;
    /** 录像文件 */
    public static final int TYPE_FILE_VIDEO = 2;

    /**
     * Result of the latest takePhoto call; takePhoto resets it to false first, so an index of -1
     * returns false.
     */
    static boolean takePhoto = false;

    /**
     * Starts recording when isRecord is true and stops it otherwise. Starting needs a task index
     * other than -1, and the entity is filled only when StartRecord succeeds. Stopping does not
     * check the index and stamps entity.endtime before StopRecord runs, so the end time is set
     * even when stopping fails.
     */
    public static boolean record(boolean isRecord, int iTaskINx, String id, final FileEntity entity) {
        boolean success;
        // The timestamp has one-second resolution and is both the file base name and the entity
        // start time, so two starts within one second get the same path.
        String recordTime = DateUtils.longToDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        if (isRecord) {
            // 如果播放失败，则录像也不能
            if (-1 != iTaskINx) {
                String recordPath = getFilePath(TYPE_FILE_VIDEO, id, recordTime + "");
                success = GlRenderNative.StartRecord(iTaskINx, recordPath);
                if (success) {
                    entity.starttime = recordTime;
                    entity.fileType = TYPE_FILE_VIDEO;
                    entity.path = recordPath;
                    entity.filename = recordTime + ".mkv";
                    entity.synType = 1;
                }
            } else {
                success = false;
            }
        } else {
            entity.endtime = DateUtils.longToDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
            success = GlRenderNative.StopRecord(iTaskINx);
        }
        return success;
    }

    /**
     * 拍照
     *
     * @param activity
     * @param iTaskIndex 播放任务索引
     * @param devId 设备id
     * @param entity 拍照的文件实体类
     * @return 是否拍照成功
     */
    public static boolean takePhoto(final Activity activity, final int iTaskIndex, String devId, final FileEntity entity) {
        takePhoto = false;
        if (-1 != iTaskIndex) {
            long startTime = System.currentTimeMillis();
            String dataTime = DateUtils.longToDate(startTime, "yyyy-MM-dd HH:mm:ss");
            // getFilePath gives a .bmp path under Photos, where the native capture writes; the
            // JPEG path is the same string with every occurrence of bmp changed to jpg.
            String picPath = getFilePath(TYPE_FILE_PHOTO, devId, dataTime + "");
            String jpgPath = picPath.replace("bmp", "jpg");

            // The entity describes the JPEG and is filled before capturing, so these fields are
            // set even when capture or conversion fails.
            entity.path = jpgPath;
            entity.filename = dataTime + ".jpg";
            entity.fileType = TYPE_FILE_PHOTO;
            entity.synType = 1;
            entity.starttime = dataTime;

            GlRenderNative.capturepic(iTaskIndex, picPath);
            File picFile = new File(picPath);
            File jpgFile = new File(jpgPath);
            takePhoto = changePictureFormat(picFile, jpgFile);
            String msg = takePhoto ? "\u6293\u62cd\u6210\u529f" : "\u6293\u62cd\u5931\u8d25";
            long endTime = System.currentTimeMillis();
            // Elapsed milliseconds from the start timestamp through conversion, logged for timing.
            long datachazhi = endTime - startTime;
            MyLogger.hLog().i("\u6293\u62cd\u65f6\u95f4\u5dee\uff1a" + datachazhi);
            ToastUtils.showToast(msg);
        }
        return takePhoto;
    }

    /**
     * Fills the entity with the cover JPEG path, start time and video file type at once, then
     * captures and converts on a new thread. The method returns before the cover file exists, and
     * the conversion result is not passed back.
     */
    public static void takeRecodCover(final Activity activity, final int iTaskIndex, String devId, final FileEntity entity) {

        if (-1 != iTaskIndex) {
            String dataTime = DateUtils.longToDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
            entity.starttime = dataTime;
            final String picPath = getFilePath(TYPE_FILE_PHOTO, devId, dataTime + "");
            final String jpgPath = picPath.replace("bmp", "jpg");
            entity.recordCover = jpgPath;
            entity.filename = dataTime + ".jpg";
            entity.fileType = TYPE_FILE_VIDEO; // 录像封面
            entity.synType = 1;

            new Thread() {
                @Override
                public void run() {
                    GlRenderNative.capturepic(iTaskIndex, picPath);
                    File picFile = new File(picPath);
                    // Conversion starts one second after capturepic returns; an interrupt only
                    // cuts the wait short, and conversion still runs.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    File jpgFile = new File(jpgPath);
                    changePictureFormat(picFile, jpgFile);
                }
            }.start();

        }
    }

    /**
     * Builds <fileRootPath>/<devId>/<Photos or Records>/<fileName><ext> and creates the folder if
     * missing. Type 1 gives Photos and .bmp; any other type gives Records and .mkv. Example: type
     * 2, devId "d1", fileName "t" gives <root>/d1/Records/t.mkv. The file itself is not created,
     * and a failed mkdirs is not reported.
     */
    public static String getFilePath(int type, String devId, String fileName) {
        String filePath = ConstantsValues.fileRootPath;
        String extra;
        String fileTypeName;
        if (type == TYPE_FILE_PHOTO) {
            extra = ".bmp";
            fileTypeName = "Photos";
        } else {
            extra = ".mkv";
            fileTypeName = "Records";
        }
        // 创建总目录
        File file = new File(filePath, devId + "/" + fileTypeName);
        if (!file.exists()) {
            file.mkdirs();
        }
        // 文件保存位置
        file = new File(filePath, devId + "/" + fileTypeName + "/" + fileName + extra);
        return file.getAbsolutePath();
    }

    /**
     * The output file is created empty before decoding. If the bmp cannot be decoded, that empty
     * file stays, the bmp is kept, and false is returned. Otherwise, once the jpg is written, the
     * bmp is deleted and the result is whether outFile exists. Write errors are swallowed; the bmp
     * is then kept and false is returned.
     */
    private static boolean changePictureFormat(File tempFile, File outFile) {
        if (tempFile != null && outFile != null) {
            if (!outFile.exists()) {
                try {
                    outFile.createNewFile();
                } catch (IOException e1) {
                    // ignore the error
                }
            }
            FileOutputStream out = null;
            boolean result = false;
            boolean written = false;
            Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
            if (bitmap != null) {
                try {
                    out = new FileOutputStream(outFile);
                    // Quality 100 is the highest JPEG setting; the decoded bitmap is re-encoded as
                    // JPEG.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    written = true;
                } catch (FileNotFoundException e) {
                    // ignore the error
                } catch (IOException e) {
                    // ignore the error
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            // ignore the error
                        }
                    }
                }
                if (written && tempFile.exists()) {
                    tempFile.delete();
                }
                if (written && outFile.exists()) {
                    result = true;
                }
            }
            return result;
        }
        return false;
    }

    /**
     * Player built on first use and shared by every soundNotice call; it keeps the data source
     * chosen then.
     */
    private static MediaPlayer mCallPlayer = null;
    private static Vibrator mVibrator = null;
    private static final int STOP_SOUND = 0x361;

    /**
     * 提示音
     */
    public static void soundNotice(final Context context) {

        // Plays only when the voice setting is on. The player is prepared once and reused, so
        // later calls replay the default notification sound picked on the first call.
        if(Config.isVoiceOpen()){
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (mCallPlayer == null) {
                    mCallPlayer = new MediaPlayer();
                    mCallPlayer.setDataSource(context, notification);
                    mCallPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);

                    mCallPlayer.setLooping(false);
                    try {
                        mCallPlayer.prepare();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mCallPlayer.start();

                // Each call schedules a new Timer. After 2000 ms it pauses the sound if it is
                // still playing and seeks to 0, so the next start plays from the beginning; a
                // shorter sound just ends by itself.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mCallPlayer != null && mCallPlayer.isPlaying()) {
                            mCallPlayer.pause();
                            mCallPlayer.seekTo(0);
                        }
                    }
                }, 2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Vibrates once: off 100 ms, then on 500 ms, three times over, 1800 ms in all. Repeat index -1
     * means no loop. Any failure, such as a null vibrator service, is caught and printed.
     */
    public static void vibratorNotice(final Context context) {

        try {
            mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

            long[] pattern = {100, 500, 100, 500, 100, 500};
            mVibrator.vibrate(pattern, -1);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds a hidden-SSID WPA-PSK network that allows TKIP and CCMP, then enables it. Passing true
     * disables the other configured networks so this one is tried. Returns the id from addNetwork,
     * which is -1 when adding fails; the enableNetwork result is only printed.
     */
    public static int connectAp(WifiManager wifiManager, String SSID, String Password) {

        WifiConfiguration conf = new WifiConfiguration();
        // The SSID and the password are always quoted, the password as a text passphrase.
        conf.SSID = "\"" + SSID + "\"";
        conf.preSharedKey = "\"" + Password + "\"";
        conf.hiddenSSID = true;
        conf.status = WifiConfiguration.Status.ENABLED;

        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        int id = wifiManager.addNetwork(conf);
        boolean isConnect = wifiManager.enableNetwork(id, true);
        System.out.println("enableNetwork:" + isConnect);
        return id;
    }

    /**
     * Turns off the hotspot through hidden WifiManager methods found by reflection. It acts only
     * when getWifiApState returns 13 and passes the current hotspot configuration back with false.
     * getMethod throws instead of returning null when a method is missing, so a missing API ends
     * in the catch, which prints and returns.
     */
    public static void closedAp(WifiManager wifiManager) {
        try {
            Method method2 = WifiManager.class.getMethod("getWifiApState");
            if (method2 != null) {
                Integer apState = (Integer) method2.invoke(wifiManager);
                if (apState != null && apState == 13) {

                    Method method3 = WifiManager.class.getMethod("getWifiApConfiguration");
                    if (method3 != null) {
                        Object invoke = method3.invoke(wifiManager);
                        if (apState != null) {
                            WifiConfiguration conf = (WifiConfiguration) invoke;

                            Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                            method.invoke(wifiManager, conf, false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when any scan result's SSID equals the given name exactly, case included; a null name
     * gives false. It uses the last scan results and starts no new scan.
     */
    public static boolean isExit(WifiManager wifiManager, String SSID) {
        List<ScanResult> results = wifiManager.getScanResults();
        for (ScanResult scanResult : results) {
            if (scanResult.SSID.equals(SSID)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns null when the hidden method is absent, when the call fails, or when it returns null.
     */
    public static WifiConfiguration getApConf(WifiManager wifiManager) {
        WifiConfiguration conf = null;
        try {
            Method method3 = WifiManager.class.getMethod("getWifiApConfiguration");
            if (method3 != null) {
                Object invoke = method3.invoke(wifiManager);
                System.out.println("invoke:" + invoke);
                if (invoke != null) {
                    conf = (WifiConfiguration) invoke;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return conf;
    }

    /**
     * Creates the log folder and its parents on first use; a failed mkdirs is not reported, so the
     * returned folder may not exist.
     */
    public static File getLogFolder() {
        File file = new File(ConstantsValues.LOG_PATH);
        // 如果文件夹不存在，则创建
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 是否是平板
     *
     * @param context
     * @return
     */
    public static boolean isTableDevice(Context context) {
        // Masks the size bits of screenLayout and compares them with LARGE, so large and xlarge
        // screens count as tablets and small, normal and undefined sizes do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
