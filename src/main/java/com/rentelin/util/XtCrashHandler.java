/*
 * Installs a process-wide handler for uncaught exceptions and remembers the one it replaced. On a
 * crash it builds a report with the time, app version, device, thread and stack trace, logs it,
 * and writes it to a timestamped file in the log folder. It then passes the exception on to the
 * previous handler. init must run early, since it both installs the handler and supplies the
 * Context used for the version lookup.
 */
package com.rentelin.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃信息写入日志目录(ConstantsValues.LOG_PATH)，再交给系统默认处理器
 */
public class XtCrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Eagerly created singleton; the private constructor makes getInstance the only way to reach
     * it.
     */
    private static XtCrashHandler instance = new XtCrashHandler();

    private Context mContext;
    /** 系统默认的处理器 */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private XtCrashHandler() {
    }

    public static XtCrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        // Saved before being replaced, so a crash still reaches the previous handling afterwards.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The report is written first, because the default handler on Android usually ends the
        // process.
        saveCrashInfo(thread, ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // With no previous handler the trace is only printed here.
            ex.printStackTrace();
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) {
        // The timestamp is used in both the report and the file name, so its pattern avoids colons
        // and spaces.
        String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(new Date());
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println("time: " + time);
        try {
            // Any failure here is printed and the version line is skipped, including a null
            // context when init has not run. The rest of the report is still written.
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            pw.println("version: " + pi.versionName + " (" + pi.versionCode + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
        pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
        pw.println("thread: " + thread.getName());
        ex.printStackTrace(pw);
        pw.flush();
        MyLogger.logE("XtCrashHandler", sw.toString());
        File file = new File(XTUtils.getLogFolder(), "crash-" + time + ".log");
        FileWriter writer = null;
        try {
            // Write errors are only printed; the exception is still passed to the previous handler
            // afterwards.
            writer = new FileWriter(file);
            writer.write(sw.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
