/*
 * Static front end that forwards log calls to the LogServiceManager singleton. Each public method
 * uses a fixed code: 1 crash, 2 error, 3 debug, 4 verbose, 5 info. One of two private dispatchers
 * maps that code to the matching handleLogInfor_* overload, either for a LogInfor object or for
 * its five fields passed one by one. getInstance builds the manager if needed but does not start
 * it, so until startLogService has run, entries reach only logcat or stdout.
 */
package com.app.log;

import android.util.Log;

/**
 * LOG日志打印帮助类
 */
public class PLog extends PLogBase {

    /**
     * Crash entries are written and flushed synchronously by the manager, not queued.
     */
    public static void crash(LogInfor logBean) {
        handlerLogInfor(1, logBean);
    }

    public static void e(LogInfor logBean) {
        handlerLogInfor(2, logBean);
    }

    public static void d(LogInfor logBean) {
        handlerLogInfor(3, logBean);
    }

    public static void v(LogInfor logBean) {
        handlerLogInfor(4, logBean);
    }

    public static void i(LogInfor logBean) {
        handlerLogInfor(5, logBean);
    }




    /**
     * Field-by-field overloads; the manager builds the same bracketed line as it does from a
     * LogInfor.
     */
    public static void crash(String tag, String errorNumber,
                             String className, String methodName, String errorInfo) {
        handlerLogInfor(1, tag, errorNumber, className, methodName, errorInfo);
    }

    public static void e(String tag, String errorNumber,
                         String className, String methodName, String errorInfo) {
        handlerLogInfor(2, tag, errorNumber, className, methodName, errorInfo);
    }

    public static void d(String tag, String errorNumber,
                         String className, String methodName, String errorInfo) {
        handlerLogInfor(3, tag, errorNumber, className, methodName, errorInfo);
    }

    public static void v(String tag, String errorNumber,
                         String className, String methodName, String errorInfo) {
        handlerLogInfor(4, tag, errorNumber, className, methodName, errorInfo);
    }

    public static void i(String tag, String errorNumber,
                         String className, String methodName, String errorInfo) {
        handlerLogInfor(5, tag, errorNumber, className, methodName, errorInfo);
    }

    /**
     * The default branch only logs to logcat. The public methods here pass only codes 1 to 5, so
     * no caller in this class reaches it.
     */
    private static void handlerLogInfor(int logType, LogInfor mLogInfor) {
        switch (logType) {
            case 1:
                LogServiceManager.getInstance().handleLogInfor_crash(mLogInfor);
                break;

            case 2:
                LogServiceManager.getInstance().handleLogInfor_e(mLogInfor);
                break;

            case 3:
                LogServiceManager.getInstance().handleLogInfor_d(mLogInfor);
                break;

            case 4:
                LogServiceManager.getInstance().handleLogInfor_v(mLogInfor);
                break;

            case 5:
                LogServiceManager.getInstance().handleLogInfor_i(mLogInfor);
                break;
            default:
                Log.d(mLogInfor.getClassName() + "_" + mLogInfor.getMethodName(), mLogInfor.getErrorNumber() + "_"
                        + mLogInfor.getMsgInfo());
                break;
        }
    }

    /**
     * Same mapping as above for separate fields. A null field is joined into the bracketed line as
     * the text null.
     */
    private static void handlerLogInfor(int logType, String tag, String errorNumber,
                                        String className, String methodName, String msgInfo) {
        switch (logType) {
            case 1:
                LogServiceManager.getInstance().handleLogInfor_crash(tag, errorNumber, className, methodName,
                        msgInfo);
                break;

            case 2:
                LogServiceManager.getInstance().handleLogInfor_e(tag, errorNumber, className, methodName, msgInfo);
                break;

            case 3:
                LogServiceManager.getInstance().handleLogInfor_d(tag, errorNumber, className, methodName, msgInfo);
                break;

            case 4:
                LogServiceManager.getInstance().handleLogInfor_v(tag, errorNumber, className, methodName, msgInfo);
                break;

            case 5:
                LogServiceManager.getInstance().handleLogInfor_i(tag, errorNumber, className, methodName, msgInfo);
                break;
            default:
                Log.d(tag, className + "_" + methodName + "_" + errorNumber + "_" + msgInfo);
                break;
        }
    }
}
