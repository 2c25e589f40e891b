/*
 * Writes app log lines to Android logcat and to daily rolling files, with all file writes going
 * through one background HandlerThread. The public handleLogInfor_* calls format an entry, print
 * it to logcat or stdout, then queue it as a message. LogServiceHandler, on the worker thread,
 * runs init, the periodic size checks, the writes and the shutdown in queue order. The print
 * writer, the current file and the log directory are shared by these steps: init sets them and a
 * rollover replaces them. Entries reach disk only after startLogService has run init, and
 * stopLogService drops the singleton so the next getInstance builds a new worker.
 */
package com.app.log;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.app.base.AppProxy;
import com.app.utils.CacheTools;
import com.app.utils.SystemUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 日志管理类
 */
public class LogServiceManager {
	private static final String LOGSERVICE_TAG = "LogService";

	public static final boolean OPEN_LOGSERVICE = true;

	public static final boolean OPEN_LOGSERVICE_PRINTSHOW = true;

	private static final boolean recoredTagInfor = true;

	/**
	 * Size at which a log file counts as full: 10 × 1024 × 1024 = 10,485,760 bytes. Both the
	 * rollover check and the file-name search compare against it.
	 */
	private static final int FILE_MAX_SIZE = 10 * 1024 * 1024;

	/**
	 * Directory limit of five full files, 52,428,800 bytes; if it is exceeded at init, log files
	 * not dated today are deleted.
	 */
	private static final int DIR_MAX_SIZE = FILE_MAX_SIZE * 5;

	/**
	 * Highest file index tried per day, so one day holds at most 100 files, date_1.log to
	 * date_100.log.
	 */
	private static final int MAX_ONEDAY_LOGS = 100;

	/**
	 * Entries of this length or longer are cut to MAX_MSG_LENGTH - 1 characters before they are
	 * queued.
	 */
	private static final int MAX_MSG_LENGTH = 3000;

	// 定时器的时间
	private static final int TIMER_TIME = 60 * 1000;

	/**
	 * Built lazily by getInstance; release() sets it back to null.
	 */
	private static LogServiceManager instance = null;

	private static final int LOG_INIT_TYPE = 0; // 初始化tag
	private static final int LOG_CHECKFILESIZE_TYPE = 1; // 检查文件大小
	private static final int LOG_MSG_TYPE = 2; // message类型
	private static final int LOG_QUITSERVICE_TYPE = 3; // 退出TAG

	/**
	 * Bundle key under which handleLogInfor passes the timestamped line to saveLogMsg.
	 */
	private static final String LOG_MSG_BUNDLE_LOGINFORKEY = "LogMsg_BundleKey_LogInfor";

	private Timer logServiceCheckFileSizeTimer;
	private PrintWriter printWriter = null;
	private String mLogsDir;
	private File currentLogFile = null;
	/**
	 * Static, so it outlives release(); the constructor resets it to false when a new instance is
	 * built.
	 */
	private static boolean logserviceHasDestroy = false;

	private HandlerThread logServiceHandlerThread = null;
	private LogServiceHandler logServiceHandler;
	/**
	 * Counts size-check ticks; every tenth tick logs the current file size.
	 */
	private static int checkCount = 0;

	/**
	 * The worker thread is started first so that it has a Looper before the handler is bound to
	 * it; getLooper waits until the thread has prepared one.
	 */
	private LogServiceManager() {
		logServiceHandlerThread = new HandlerThread("LogService_Thread");
		logServiceHandlerThread.start();
		logServiceHandler = new LogServiceHandler(logServiceHandlerThread.getLooper());
		LogServiceManager.logserviceHasDestroy = false;
		LogServiceManager.d(LOGSERVICE_TAG, "LogService-->saveLogMsg-->onCreate");

	}

	/**
	 * Only queues LOG_INIT_TYPE. The file is opened later on the worker thread, so entries logged
	 * right after this call may find no writer yet and are not written to the file.
	 */
	public void startLogService() {
		initLogSystem();
	}

	/**
	 * Does not start the service; a fresh instance logs to logcat only until startLogService has
	 * run and init has succeeded.
	 */
	public static LogServiceManager getInstance() {
		if (instance == null) {
			instance = new LogServiceManager();
		}
		return instance;
	}

	private String getTag(LogInfor mLogInfor) {
		return "[" + mLogInfor.getTag() + "]";
	}

	private String getErrorNmber(LogInfor mLogInfor) {
		return "[" + mLogInfor.getErrorNumber() + "]";
	}

	private String getClassMethodName(LogInfor mLogInfor) {
		return "[" + mLogInfor.getClassName() + "/" + mLogInfor.getMethodName() + "]";
	}

	private String getLogInfor(LogInfor mLogInfor) {
		return "[" + mLogInfor.getMsgInfo() + "]";
	}

	/**
	 * Builds [tag][errorNumber][class/method][message]; e.g. tag Net, error 404, class Api, method
	 * get and message timeout give [Net][404][Api/get][timeout].
	 */
	private String getFormatLogInfor(LogInfor mLogInfor) {
		return getTag(mLogInfor) + getErrorNmber(mLogInfor) + getClassMethodName(mLogInfor)
				+ getLogInfor(mLogInfor);
	}

	/**
	 * 处理收集奔溃事项
	 */
	public void handleLogInfor_crash(LogInfor mLogInfor) {
		// Crash entries go to stdout and are written and flushed at once on the caller's thread,
		// skipping the queue and the timestamp prefix.
		String strLogInfor = getFormatLogInfor(mLogInfor);
		System.out.println(strLogInfor);
		handleCarshInfor(strLogInfor);
	}

	public void handleLogInfor_e(LogInfor mLogInfor) {
		String strLogInfor = getFormatLogInfor(mLogInfor);
		Log.e(mLogInfor.getTag(), strLogInfor);
		handleLogInfor(strLogInfor);
	}

	public void handleLogInfor_d(LogInfor mLogInfor) {
		String strLogInfor = getFormatLogInfor(mLogInfor);
		Log.d(mLogInfor.getTag(), strLogInfor);

		handleLogInfor(strLogInfor);
	}

	public void handleLogInfor_v(LogInfor mLogInfor) {
		String strLogInfor = getFormatLogInfor(mLogInfor);
		Log.v(mLogInfor.getTag(), strLogInfor);
		handleLogInfor(strLogInfor);
	}

	public void handleLogInfor_i(LogInfor mLogInfor) {
		String strLogInfor = getFormatLogInfor(mLogInfor);
		Log.i(mLogInfor.getTag(), strLogInfor);
		handleLogInfor(strLogInfor);
	}

	private String getTag(String tag) {
		return "[" + tag + "]";
	}

	private String getErrorNmber(String errorNmber) {
		return "[" + errorNmber + "]";
	}

	private String getClassMethodName(String className, String methodName) {
		return "[" + className + "/" + methodName + "]";
	}

	private String getLogInfor(String logInfor) {
		return "[" + logInfor + "]";
	}

	private String getFormatLogInfor(String tag, String errorNumber, String className,
			String methodName, String msgInfo) {
		return getTag(tag) + getErrorNmber(errorNumber) + getClassMethodName(className, methodName)
				+ getLogInfor(msgInfo);
	}

	/**
	 * 处理收集奔溃事项
	 */
	public void handleLogInfor_crash(String tag, String errorNumber, String className,
			String methodName, String msgInfo) {

		String strLogInfor = getFormatLogInfor(tag, errorNumber, className, methodName, msgInfo);
		System.out.println(strLogInfor);
		handleCarshInfor(strLogInfor);
	}

	public void handleLogInfor_e(String tag, String errorNumber, String className,
			String methodName, String msgInfo) {
		String strLogInfor = getFormatLogInfor(tag, errorNumber, className, methodName, msgInfo);
		Log.e(tag, strLogInfor);
		handleLogInfor(strLogInfor);
	}

	public void handleLogInfor_d(String tag, String errorNumber, String className,
			String methodName, String msgInfo) {
		String strLogInfor = getFormatLogInfor(tag, errorNumber, className, methodName, msgInfo);
		Log.d(tag, strLogInfor);

		handleLogInfor(strLogInfor);
	}

	public void handleLogInfor_i(String tag, String errorNumber, String className,
			String methodName, String msgInfo) {
		String strLogInfor = getFormatLogInfor(tag, errorNumber, className, methodName, msgInfo);
		Log.i(tag, strLogInfor);
		handleLogInfor(strLogInfor);
	}

	public void handleLogInfor_v(String tag, String errorNumber, String className,
			String methodName, String msgInfo) {
		String strLogInfor = getFormatLogInfor(tag, errorNumber, className, methodName, msgInfo);
		Log.v(tag, strLogInfor);
		handleLogInfor(strLogInfor);
	}

	/**
	 * The message is written exactly as given, with no brackets or tag.
	 */
	public void handleLogInfor_crash(String msg) {
		String strLogInfor = msg;
		System.out.println(strLogInfor);
		handleCarshInfor(strLogInfor);
	}

	/**
	 * The plain variants join tag and message with a full-width colon instead of using the
	 * bracketed format.
	 */
	public void handleLogInfor_e(String tag, String msg) {
		Log.e(tag, msg);
		handleLogInfor(tag + " ：" + msg);
	}

	public void handleLogInfor_d(String tag, String msg) {
		Log.d(tag, msg);
		handleLogInfor(tag + " ：" + msg);
	}

	public void handleLogInfor_i(String tag, String msg) {
		Log.i(tag, msg);
		handleLogInfor(tag + " ：" + msg);
	}

	public void handleLogInfor_v(String tag, String msg) {
		Log.v(tag, msg);
		handleLogInfor(tag + " ：" + msg);
	}

	/**
	 * Prints to stdout rather than logcat, then queues the line like the other levels.
	 */
	public void handleLogInfor_print(String msg) {
		String strLogInfor = msg;
		System.out.println(strLogInfor);
		handleLogInfor(strLogInfor);
	}

	public void stopLogService() {
		release();
	}

	/**
	 * Order matters: the destroyed flag is set first so no new entries are queued, the timer is
	 * cancelled so no more size checks arrive, and only then is quit posted.
	 */
	private void release() {
		LogServiceManager.d(LOGSERVICE_TAG, "LogService-->onDestroy");
		LogServiceManager.logserviceHasDestroy = true;
		if (logServiceCheckFileSizeTimer != null) {
			logServiceCheckFileSizeTimer.cancel();
			logServiceCheckFileSizeTimer = null;
		}

		if (logServiceHandler != null && logServiceHandlerThread != null) {
			// Quit is sent as a message, so messages already queued ahead of it are written before
			// the handler closes the writer and the looper stops.
			Message msg = logServiceHandler.obtainMessage(LOG_QUITSERVICE_TYPE);
			msg.sendToTarget();
		} else {
			// With no worker, the writer is flushed and closed here on the calling thread.
			try {
				if (printWriter != null) {
					printWriter.flush();
					printWriter.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogServiceManager.d(LOGSERVICE_TAG, "LogService-->onDestroy-->error");
			}
		}

		// With the singleton dropped, the next getInstance creates a new manager with its own
		// thread.
		instance = null;

	}

	private void initLogSystem() {
		Message msg = logServiceHandler.obtainMessage(LOG_INIT_TYPE);
		msg.sendToTarget();
	}

	/**
	 * check file size
	 */
	private void checkLogFileSize() {

		// With the 60-second timer, ten ticks make the size line appear about every ten minutes.
		checkCount++;
		if (checkCount >= 10) {
			checkCount = 0;
			float currentLogFileSize = (float) currentLogFile.length() / (float) (1024 * 1024);
			LogServiceManager.d(LOGSERVICE_TAG, "checkLogFileSize " + ", maxFileSize = " + 10 + "M" + ", current size = " + currentLogFileSize + "M");
		}

		// 检查文件大小是否超过最大值
		if (currentLogFile.length() >= FILE_MAX_SIZE) {
			LogServiceManager.d(LOGSERVICE_TAG, "checkLogFileSize-->file > FILE_MAX_SIZE");
			// The full file is closed before createLogFile runs. Its name search skips any file at
			// or above FILE_MAX_SIZE, so the next index is opened; e.g. a full date_1.log leads to
			// date_2.log. length() counts only bytes already flushed to the file.
			try {
				if (printWriter != null) {
					printWriter.flush();
					printWriter.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogServiceManager.e(LOGSERVICE_TAG, "LogService-->checkLogFileSize-->error");
			}

			// 创建log文件
			if (!createLogFile()) {
				LogServiceManager.e(LOGSERVICE_TAG, "LogService-->checkLogFileSize-->createLogFile fail");
				// With no new file there is nothing to write to, so the service shuts down.
				stopLogService();
			}

		}

	}

	/**
	 * 获取logs/log 根目录下的总文件大小
	 * 
	 * @param file
	 * @return 文件大小（字节）
	 */
	public static double getDirSize(File file) {
		// 判断文件是否存在
		if (file.exists()) {
			// 如果是目录则递归计算其内容的总大小
			if (file.isDirectory()) {
				// Sums file sizes depth-first through subdirectories; a missing path adds 0 and
				// logs an error.
				File[] children = file.listFiles();
				double size = 0;
				for (File f : children)
					size += getDirSize(f);
				return size;
			} else {
				// 如果是文件则直接返回其大小
				double size = (double) file.length();
				return size;
			}
		} else {
			LogServiceManager.e(LOGSERVICE_TAG, "please check the log path,path error!");
			return 0.0;
		}
	}

	/**
	 * 检查log目录下的日志文件大小，如果超过50M，则删除目录下今天以外的日志文件
	 * 
	 * @return true=目录大小未超限或删除成功
	 **/
	private boolean checkLogDirSize() {

		// Runs after createLogFile, and deleteFile keeps every path containing today's date, so
		// the file just opened survives the purge. A false result makes init stop the service.
		String dirLogsPath = mLogsDir;

		File dirFile = new File(dirLogsPath);
		double dirSize = getDirSize(dirFile);
		// Strictly greater, so a directory of exactly 52,428,800 bytes is left alone.
		if (dirSize > DIR_MAX_SIZE) {
			if (!DeleteFolder(dirLogsPath)) {
				return false;
			}
		}

		return true;

	}

	/**
	 * 得到LOG日志文件名字
	 * 
	 * @param dirLogsPath
	 * @return
	 */
	private String getLogFileName(String dirLogsPath) {
		String strFileName = null;
		// Same yyyy-MM-dd pattern as in deleteFile, so today's file names are the ones the purge
		// keeps.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());

		// Tries date_1.log, date_2.log, and so on, and stops at the first one that is missing or
		// under FILE_MAX_SIZE. E.g. if date_1.log is full and date_2.log holds 3 MB, date_2.log is
		// returned and appended to.
		int todayLogFileIndex = 1;

		for (int i = 1; i <= MAX_ONEDAY_LOGS; ++i) {
			strFileName = formatter.format(curDate) + "_" + (todayLogFileIndex) + ".log";
			Log.d(LogServiceManager.LOGSERVICE_TAG, "todayLogFileIndex = "
					+ todayLogFileIndex);
			File file = new File(dirLogsPath, strFileName);

			if (!file.exists() || file.length() < FILE_MAX_SIZE) {
				break;
			}

			++todayLogFileIndex;
			// Cleared so that leaving the loop after the 100th full file returns null, which
			// createLogFile treats as failure.
			strFileName = null;
		}

		return strFileName;
	}

	/**
	 * 获取机型
	 * 
	 * @return
	 */
	private String getMachineType() {
		return Build.BRAND + " " + Build.MODEL;
	}

	/**
	 * 获取Android版本号
	 * 
	 * @return
	 */
	private String getAndroidVersion() {
		return "AndroidVer" + Build.VERSION.RELEASE;
	}

	/**
	 * 获取app版本号
	 * 
	 * @return
	 */
	private String getAppVersion() {
		return "appVersion:" + SystemUtil.getAppVersion(AppProxy.getContext());
	}

	/**
	 * Builds one banner line with local time, brand and model, Android release and app version; it
	 * starts each session written to a file.
	 */
	private String getLogheard() {
		String strLogHeardInfo = null;

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());

		String mType = "[" + getMachineType() + "],";
		String mAndroidVersion = "[" + getAndroidVersion() + "],";
		String appVersion = "[" + getAppVersion() + "]";
		strLogHeardInfo = ".........................................New log begin," +
				"time:" + formatter.format(curDate) + "........."
				+ mType + mAndroidVersion + appVersion + ".........................................";

		return strLogHeardInfo;
	}

	/**
	 * 创建log文件,并创建printWriter
	 * 
	 * @return
	 */
	private boolean createLogFile() {
		// Opens the file in append mode, so reopening today's partly filled file continues it
		// below a new banner. currentLogFile is set before the writer, so size checks follow this
		// file.
		String dirLogsPath = mLogsDir;
		String strFileName = getLogFileName(dirLogsPath);
		if (strFileName != null) {
			LogServiceManager.d(LOGSERVICE_TAG, "createLogFile-->dirLogFile = " + dirLogsPath + "/" + strFileName);
			File file = new File(dirLogsPath, strFileName);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					LogServiceManager.e(LOGSERVICE_TAG, "LogService-->createLogFile-->createNewFile fail!");
					return false;
				}
			}

			currentLogFile = file;
			String logHead = getLogheard();
			try {
				printWriter = new PrintWriter(new BufferedOutputStream(new FileOutputStream(file, true)));
				printWriter.write(logHead + "\r\n");
				String appVersion = SystemUtil.getAppVersion(AppProxy.getContext());
				String deviceID = SystemUtil.getDeviceID();
				printWriter.write("AppVersion = " + appVersion + "\r\n");
				printWriter.write("DeviceID = " + deviceID + "\r\n");

				// Flushed so the header is on disk at once; entries queued later are printed
				// without a flush.
				printWriter.flush();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				LogServiceManager.e(LOGSERVICE_TAG, "LogService-->createLogFile-->create printWriter fail!");
			}
			return false;
		}
		return false;
	}

	// 初始化日志服务存储路径
	private void init() {
		// 初始化log路径
		mLogsDir = CacheTools.getLogsRootPath();
		// Runs on the worker thread from LOG_INIT_TYPE. Any failure below calls stopLogService,
		// which posts quit to this same thread.
		LogServiceManager.d(LOGSERVICE_TAG, "LogService-->init-->TchatLogsDir = " + mLogsDir);
		if (mLogsDir == null) {
			LogServiceManager.e(LOGSERVICE_TAG, "LogService-->init-->getLogsRootPath fail!");
			stopLogService();
		} else {
			// 初始化log文件
			if (createLogFile()) {

				// 检查日志目录大小，超过50M时删除旧日志
				if (!checkLogDirSize()) {
					LogServiceManager.e(LOGSERVICE_TAG, "LogService-->init-->checkLogDirSize fail!");
					stopLogService();
				} else {
					logServiceCheckFileSizeTimer = new Timer();
					// Every TIMER_TIME the handler thread checks the file size and rolls over a full file.
					logServiceCheckFileSizeTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							// Runs on the Timer's own thread and only posts a message, so the file
							// check itself still runs on the worker.
							logServiceHandler.sendEmptyMessage(LOG_CHECKFILESIZE_TYPE);
						}
					}, TIMER_TIME, TIMER_TIME);
				}

			} else {
				LogServiceManager.e(LOGSERVICE_TAG, "LogService-->init-->createLogFile!");
				stopLogService();
			}
		}

	}

	/**
	 * Writes straight to the shared writer on the caller's thread and flushes, so the crash text
	 * and anything buffered before it reach disk at once. It ignores the destroyed flag and does
	 * nothing before init has opened a writer.
	 */
	public void handleCarshInfor(String crashMsgInfor) {

		if (printWriter != null) {
			printWriter.print(crashMsgInfor + "\r\n");
			printWriter.flush();
		}
	}

	/**
	 * An entry is dropped if the service is destroyed, the text is null or no file is open yet;
	 * only the last case logs an error.
	 */
	private void handleLogInfor(String logInfor) {
		if (!logserviceHasDestroy) {
			if (logInfor != null) {
				if (printWriter != null && currentLogFile != null) {
					String infor = "";

					// Example: a 3,500-character line keeps characters 0 to 2998, 2,999 in all,
					// and then gets the timestamp prefix.
					if (logInfor.length() >= MAX_MSG_LENGTH) {
						infor = "[" + LogServiceManager.getLogSystemTime() + "] " + logInfor.substring(0,
								MAX_MSG_LENGTH - 1);

					} else {
						infor = "[" + LogServiceManager.getLogSystemTime() + "] " + logInfor;
					}

					if (logServiceHandler != null && logServiceHandlerThread != null) {

						// 处理线程已退出时重新创建
						if (!logServiceHandlerThread.isAlive()) {

							LogServiceManager.e(LOGSERVICE_TAG, "LogService-->handleLogInfor-->handler thread dead!");
							logServiceHandlerThread = new HandlerThread("LogService_Thread");
							logServiceHandlerThread.start();
							logServiceHandler = new LogServiceHandler(logServiceHandlerThread.getLooper());

						}
						// The text travels in a Bundle, so the worker writes entries in the order
						// they were queued.
						Message msg = logServiceHandler.obtainMessage(LOG_MSG_TYPE);
						Bundle bd = new Bundle();
						bd.putString(LOG_MSG_BUNDLE_LOGINFORKEY, infor);
						msg.setData(bd);
						msg.sendToTarget();

					} else {

						// This branch rebuilds the thread and handler but does not queue the
						// current entry.
						LogServiceManager.e(LOGSERVICE_TAG, "LogService-->handleLogInfor-->handler is null!");
						logServiceHandlerThread = new HandlerThread("LogService_Thread");
						logServiceHandlerThread.start();
						logServiceHandler = new LogServiceHandler(logServiceHandlerThread.getLooper());
					}
				} else {
					LogServiceManager.e(LOGSERVICE_TAG, "LogService-->handleLogInfor-->printWriter or " +
							"currentLogFile is null");
				}

			}
		}
	}

	/**
	 * Makes a new formatter on each call, because callers on different threads use it and
	 * SimpleDateFormat keeps mutable state.
	 */
	public static String getLogSystemTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
				Locale.getDefault());

		Date curDate = new Date(System.currentTimeMillis());

		return formatter.format(curDate);
	}

	/**
	 * Handles every message on the one worker thread, so init, size checks, writes and quit run in
	 * queue order and never overlap.
	 */
	class LogServiceHandler extends Handler {
		public LogServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case LOG_INIT_TYPE:
				init();
				break;
			case LOG_CHECKFILESIZE_TYPE:

				checkLogFileSize();

				break;
			case LOG_MSG_TYPE:

				saveLogMsg(msg);

				break;

			case LOG_QUITSERVICE_TYPE:

				// The entries queued ahead are written; close flushes them. Messages queued after
				// this one are never handled.
				if (printWriter != null) {
					printWriter.close();
				}
				logServiceHandlerThread.getLooper().quit();

				LogServiceManager.d(LOGSERVICE_TAG, "LogService-->LogServiceHandler-->handleMessage-->quit" +
						" thread!");

				break;

			default:
				break;
			}

		}
	}

	/**
	 * Prints without flushing; the text reaches the file when the writer's buffer fills, when a
	 * crash entry flushes, or when quit closes the writer.
	 */
	private void saveLogMsg(Message msg) {

		Bundle bd = msg.getData();
		if (bd != null) {
			String logInfor = bd.getString(LOG_MSG_BUNDLE_LOGINFORKEY);

			if (logInfor != null) {
				printWriter.print(logInfor + "\r\n");
			}

		}

	}

	/**
	 * Dispatches on the path type. For a directory it passes isRootDir true, so the log root is
	 * emptied but kept.
	 */
	public boolean DeleteFolder(String sPath) {
		boolean flag = false;
		File file = new File(sPath);
		// 判断目录或文件是否存在
		if (!file.exists()) { // 不存在返回 false
			return flag;
		} else {
			// 判断是否为文件
			if (file.isFile()) { // 为文件时调用删除文件方法
				flag = deleteFile(sPath);
			} else { // 为目录时调用删除目录方法
				flag = deleteDirectory(sPath, true);
			}
		}
		return flag;
	}

	/**
	 * 删除单个文件，路径中含有今天日期的文件保留不删
	 * 
	 * @param sPath
	 *            被删除文件的路径
	 * @return 文件删除成功或被保留返回true，否则返回false
	 */
	public boolean deleteFile(String sPath) {
		// Returns true both when a file is deleted and when it is kept because its full path
		// contains today's yyyy-MM-dd. It returns false for a missing path or a directory.
		boolean flag = true;
		File file = new File(sPath);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		String today = formatter.format(curDate);
		// 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
		if (file.isFile() && file.exists()) {
			if (!sPath.contains(today)) {
				flag = file.delete();
				if (!flag) {
					return false;
				}
			}
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * 删除目录（文件夹）以及目录下的文件
	 * 
	 * @param sPath
	 *            被删除目录的文件路径
	 * @return 目录删除成功返回true，否则返回false
	 */
	public boolean deleteDirectory(String sPath, boolean isRootDir) {
		boolean flag = true;
		// 如果sPath不以文件分隔符结尾,自动添加文件分隔符
		if (!sPath.endsWith(File.separator)) {
			sPath = sPath + File.separator;
		}
		File dirFile = new File(sPath);
		// 如果dir对应的文件不存在或者不是一个目录，则返回false
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}

		// 删除文件夹中的所有文件包括子目录
		File[] files = dirFile.listFiles();
		// Stops at the first failure and returns false without deleting this directory.
		for (int i = 0; i < files.length; i++) {
			// 删除子文件
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag)
					break;
			} // 删除子目录
			else {
				flag = deleteDirectory(files[i].getAbsolutePath(), false);
				if (!flag)
					break;
			}
		}
		if (!flag) {
			return false;
		}
		// 根路径不能删除，否则其他文件也取不到
		if (isRootDir) {
			return flag;
		}
		// 删除当前目录
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Thin wrappers over Log for the service's own messages, which never go to the file.
	 */
	public static void d(String tag, String content) {
		Log.d(tag, content);
	}

	public static void e(String tag, String content) {
		Log.e(tag, content);
	}
}
