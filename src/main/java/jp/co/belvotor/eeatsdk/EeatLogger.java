/*
 * Static logging front end that passes formatted messages to one shared TraceLogger, gated by a
 * debug flag that can be saved to and restored from SharedPreferences. The level-named methods d,
 * e, i, v and w all funnel into logging, which runs init on first use to set the tag.
 * simpleLogging bypasses the flag and the TraceLogger and writes straight to the platform Log.
 */
package jp.co.belvotor.eeatsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import jp.co.belvotor.eeatsdk.logging.TraceLogger;

public class EeatLogger {

	public static String LOG_TAG = "EEAT_DEBUG";
	public static String PREFERENCE_DEBUG_MODE_NAME = "eeat_logger_debug";

	public static boolean IS_INITED = false;
    /**
     * Starts true, so logging is on until restoreDebugMode or setDebugMode replaces it with a
     * stored or given value.
     */
    public static boolean IS_DEBUG_MODE = true;

    /**
     * One instance shared by every static call; setMethodCount and setMethodOffset change it for
     * all callers even though they are instance methods.
     */
    private static TraceLogger logger = new TraceLogger();

	public EeatLogger() {
	}

	public static void d(String str, Boolean disableSendErrLog, Object... params) {
		logging(LogLevel.DEBUG, str, disableSendErrLog, params);
	}

	/**
	 * The shorter overloads pass false, so these calls print only while IS_DEBUG_MODE is true.
	 */
	public static void d(String str, Object... params) {
		d(str, false, params);
	}

	public static void e(String str, Boolean disableSendErrLog, Object... params) {
		logging(LogLevel.ERROR, str, disableSendErrLog, params);
	}

	public static void e(String str, Object... params) {
		e(str, false, params);
	}

	public static void i(String str, Boolean disableSendErrLog, Object... params) {
		logging(LogLevel.INFO, str, disableSendErrLog, params);
	}

	public static void i(String str, Object... params) {
		i(str, false, params);
	}

	/**
	 * 初回起動
	 */
	public static void init() {
		IS_INITED = true;

		logger.setTag(LOG_TAG);
	}

	public static void logging(LogLevel logLevel, String message, boolean disableSendErrLog, Object... params) {


        // A true disableSendErrLog forces output even with debug mode off, e.g. logging(ERROR,
        // "x", true) prints while IS_DEBUG_MODE is false.
        if(IS_DEBUG_MODE || disableSendErrLog){

            if (!IS_INITED) {
                init();
            }

            switch (logLevel) {
            case DEBUG:
                logger.debug(message, params);
                break;

            case INFO:
                logger.info(message, params);
                break;

            case ERROR:
                logger.error(message, params);
                break;

            case VERBOSE:
                logger.verbose(message, params);
                break;

            case WARNING:
                logger.warn(message, params);
                break;
            default:
                break;
            }

        }
	}

    public static void restoreDebugMode(Context context){
        // Reads the same preferences file and key that setDebugMode writes; when nothing is stored
        // yet, the default false turns debug logging off.
        SharedPreferences targetPref = context.getSharedPreferences(CpiFlagKeys.cpiFlag, Context.MODE_PRIVATE);
        boolean isDebugMode = targetPref.getBoolean(EeatLogger.PREFERENCE_DEBUG_MODE_NAME, false);
        setDebugModeToLocalValue(isDebugMode);

    }

    public static void setDebugMode(Context context, boolean flag) {

        setDebugModeToLocalValue(flag);

        // SharedPreferenceにも保持するようにする
        SharedPreferences targetPref = context.getSharedPreferences(CpiFlagKeys.cpiFlag, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = targetPref.edit();
        editor.putBoolean(EeatLogger.PREFERENCE_DEBUG_MODE_NAME, flag);
        // commit writes synchronously, so the stored flag is on disk before this method returns.
        editor.commit();
    }

    private static void setDebugModeToLocalValue(boolean flag){
        EeatLogger.IS_DEBUG_MODE = flag;
    }

	/**
	 * Ignores IS_DEBUG_MODE and IS_INITED and writes each level under LOG_TAG.
	 */
	public static void simpleLogging(LogLevel logLevel, String message) {

		switch (logLevel) {
		case DEBUG:
			Log.d(LOG_TAG, message);
			break;

		case INFO:
			Log.i(LOG_TAG, message);
			break;

		case ERROR:
			Log.e(LOG_TAG, message);
			break;

		case VERBOSE:
			Log.v(LOG_TAG, message);
			break;

		case WARNING:
			Log.w(LOG_TAG, message);
			break;
		default:
			break;
		}


		return;
	}

	public static void simpled(String str){
		simpleLogging(LogLevel.DEBUG, str);
	}

	public static void v(String str, Boolean disableSendErrLog, Object... params) {
		logging(LogLevel.VERBOSE, str, disableSendErrLog, params);
	}

	public static void v(String str, Object... params) {
		v(str, false, params);
	}

	public static void w(String str, Boolean disableSendErrLog, Object... params) {
		logging(LogLevel.WARNING, str, disableSendErrLog, params);
	}

	public static void w(String str, Object... params) {
		w(str, false, params);
	}

	public void setMethodCount(int methodCount) {
		logger.setStackDepth(methodCount);
	}

	public void setMethodOffset(int methodOffset) {
		logger.setFrameOffset(methodOffset);
	}

}
