/*
 * Wraps android.util.Log in two ways. The static logV to logE methods forward a caller-given tag
 * and message. The instance loggers all write under the shared TAG and prefix each message with
 * their label plus the calling thread, file, line and method, found by walking the stack. SHOW_LOG
 * gates every call, and logLevel further gates d and w. The three fixed loggers are created on
 * first request and then reused.
 */
package com.rentelin.util;

import android.util.Log;

import java.util.Hashtable;

public class MyLogger {
    public static final boolean SHOW_LOG = true;

    /**
     * d needs a level above 1 and w needs one above 0, so at 2 both pass. Lowering it to 1
     * silences d, and 0 silences w too.
     */
    private static final int logLevel = 2;

    private static final String KESEN = "@kesen@ ";
    private static final String JAMES = "@james@ ";
    private static final String HM = "@hm@ ";
    private static Hashtable<String, MyLogger> sLoggerTable = new Hashtable<String, MyLogger>();

    /**
     * Public and not final. Every instance method reads it at call time, so reassigning it retags
     * output from all loggers.
     */
    public static String TAG = "[XTSafeHat]";

    public static String DEFINE_TAG;

    private String mClassName;

    private static MyLogger klog;
    private static MyLogger jlog;
    private static MyLogger hlog;

    private MyLogger(String name) {
        mClassName = name;
    }

    public static void logV(String tag, String verbosemsg) {
        if (SHOW_LOG)
            Log.v(tag, verbosemsg);
    }

    public static void logD(String tag, String debugmsg) {
        if (SHOW_LOG)
            Log.d(tag, debugmsg);
    }

    public static void logI(String tag, String infomsg) {
        if (SHOW_LOG)
            Log.i(tag, infomsg);
    }

    public static void logW(String tag, String warnmsg) {
        if (SHOW_LOG)
            Log.w(tag, warnmsg);
    }

    public static void logE(String tag, String errormsg) {
        if (SHOW_LOG)
            Log.e(tag, errormsg);
    }

    /**
     * Caches one logger per name in the Hashtable, creating it on the first request for that name.
     */
    private static MyLogger getLogger(String className) {
        MyLogger classLogger = sLoggerTable.get(className);
        if (classLogger == null) {
            classLogger = new MyLogger(className);
            sLoggerTable.put(className, classLogger);
        }

        return classLogger;
    }

    public static MyLogger kLog() {
        if (klog == null) {
            klog = new MyLogger(MyLogger.KESEN);
        }

        return klog;

    }

    public static MyLogger jLog() {
        if (jlog == null) {
            jlog = new MyLogger(MyLogger.JAMES);
        }

        return jlog;

    }

    public static MyLogger hLog() {
        if (hlog == null) {
            hlog = new MyLogger(MyLogger.HM);
        }

        return hlog;

    }

    private String getFunctionName() {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();

        if (sts == null) {
            return null;
        }

        for (StackTraceElement st : sts) {
            if (st.isNativeMethod()) {
                continue;
            }

            if (st.getClassName().equals(Thread.class.getName())) {
                continue;
            }

            if (st.getClassName().equals(this.getClass().getName())) {
                continue;
            }

            return mClassName + "[ " + Thread.currentThread().getName() + ": " + st.getFileName() + ":" + st.getLineNumber() + " " + st.getMethodName() + " ]";
        }

        // Null here sends callers to their fallback, which logs the bare message without a prefix.
        return null;
    }

    public void i(Object str) {
        if (SHOW_LOG) {
            String name = getFunctionName();
            if (name != null) {
                Log.i(TAG, name + " - " + str);
            } else {
                Log.i(TAG, str.toString());
            }
        }
    }

    public void d(Object str) {
        if (SHOW_LOG && logLevel > 1) {
            String name = getFunctionName();
            if (name != null) {
                Log.d(TAG, name + " - " + str);
            } else {
                Log.d(TAG, str.toString());
            }
        }
    }

    public void v(Object str) {
        if (SHOW_LOG) {
            String name = getFunctionName();
            if (name != null) {
                Log.v(TAG, name + " - " + str);
            } else {
                Log.v(TAG, str.toString());
            }
        }
    }

    public void w(Object str) {
        if (SHOW_LOG && logLevel > 0) {
            String name = getFunctionName();
            if (name != null) {
                Log.w(TAG, name + " - " + str);
            } else {
                Log.w(TAG, str.toString());
            }
        }
    }

    public void e(Object str) {
        if (SHOW_LOG) {
            String name = getFunctionName();
            if (name != null) {
                Log.e(TAG, name + " - " + str);
            } else {
                Log.e(TAG, str.toString());
            }
        }
    }

    /**
     * Logs the fixed text "error" with the exception's stack trace and no caller prefix.
     */
    public void e(Exception ex) {
        if (SHOW_LOG) {
            Log.e(TAG, "error", ex);
        }
    }

    public void e(String log, Throwable tr) {
        if (SHOW_LOG) {
            String line = getFunctionName();
            Log.e(TAG, "{Thread:" + Thread.currentThread().getName() + "}[" + mClassName + line + ":] " + log + "\n", tr);
        }
    }
}
