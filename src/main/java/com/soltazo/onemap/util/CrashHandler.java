package com.soltazo.onemap.util;

/**
 * UncaughtException处理类，把未捕获异常交给创建时的默认处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(){
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }


    /**
     * Passes the exception on to the handler that was the default when this one was created; with
     * none, prints its stack trace.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else {
            e.printStackTrace();
        }
    }
}
