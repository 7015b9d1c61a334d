package com.soltazo.onemap.util;

/**
 * UncaughtException处理类，当前不对未捕获异常做任何处理。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public CrashHandler(){

    }


    /**
     * Empty body: uncaught exceptions reaching this handler are neither logged nor passed on.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
    }
}
