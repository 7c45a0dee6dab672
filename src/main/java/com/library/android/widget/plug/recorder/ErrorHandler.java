/*
 * Installs itself as the process-wide handler for uncaught exceptions. On a crash it queues the
 * stack trace as an error record through Recorder.r, shows a toast on a helper thread, waits three
 * seconds and kills the process. init must run first, because it stores the toast's context and
 * the handler that was installed before. That earlier handler is called only for a null throwable.
 */
package com.library.android.widget.plug.recorder;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.library.android.widget.plug.recorder.model.ErrorInfo;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 崩溃异常处理类
 */
public class ErrorHandler implements Thread.UncaughtExceptionHandler {
    private static ErrorHandler INSTANCE = new ErrorHandler();
    private static String error = "未知系统错误，软件将自动重启，我们将尽快解决此问题！";
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private ErrorHandler() {
    }

    public static ErrorHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.mContext = context;
        this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // handleException refuses only a null throwable. That case goes to the earlier handler if
        // one exists; without one it falls through to the same shutdown as a handled crash.
        if (!handleException(throwable)) {
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = this.mDefaultHandler;
            if (uncaughtExceptionHandler != null) {
                uncaughtExceptionHandler.uncaughtException(thread, throwable);
                return;
            }
        }
        // The pause gives the writer thread time to write the queued error record and the toast
        // time to appear before the process is ended.
        try {
            Thread.sleep(3000L);
        } catch (InterruptedException e) {
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    private boolean handleException(Throwable throwable) {
        if (throwable == null) {
            return false;
        }
        saveErrorInfoFile(throwable);
        new Thread() {
            @Override
            public void run() {
                // A Toast needs a thread with a prepared Looper, so this helper prepares one and
                // loops while the crashing thread sleeps; loop does not return.
                Looper.prepare();
                Toast.makeText(ErrorHandler.this.mContext, ErrorHandler.error, Toast.LENGTH_SHORT).show();
                Looper.loop();
            }
        }.start();
        return true;
    }

    /**
     * Builds the per-frame summary and then appends the printed trace of the throwable and of each
     * cause in its chain. The text goes through Recorder.r, so it is dropped while recording is
     * off; the return value is null.
     */
    public String saveErrorInfoFile(Throwable throwable) {
        StringBuffer traceInfo = getTraceInfo(throwable);
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        for (Throwable cause = throwable.getCause(); cause != null; cause = cause.getCause()) {
            cause.printStackTrace(printWriter);
        }
        printWriter.close();
        traceInfo.append(stringWriter.toString());
        Recorder.r(new ErrorInfo(traceInfo.toString()));
        return null;
    }

    /**
     * Follows one cause level only, so a wrapped exception is summarised by its direct cause's
     * frames. Each frame gives one line, such as "class: C; method: m; line: 12; Exception: "
     * followed by that exception's toString.
     */
    public static StringBuffer getTraceInfo(Throwable throwable) {
        StringBuffer stringBuffer = new StringBuffer();
        if (throwable.getCause() != null) {
            throwable = throwable.getCause();
        }
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        for (int i = 0; i < stackTrace.length; i++) {
            stringBuffer.append("class: ");
            stringBuffer.append(stackTrace[i].getClassName());
            stringBuffer.append("; method: ");
            stringBuffer.append(stackTrace[i].getMethodName());
            stringBuffer.append("; line: ");
            stringBuffer.append(stackTrace[i].getLineNumber());
            stringBuffer.append("; Exception: ");
            stringBuffer.append(throwable.toString() + "\n");
        }
        return stringBuffer;
    }
}
