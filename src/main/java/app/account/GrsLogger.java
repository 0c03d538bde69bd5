/*
 * Formats and prints log lines under a fixed tag through android.util.Log, with optional masking
 * of the message. Each public method delegates to the synchronized writeLog, which checks
 * isLoggable, then appends the thread name and id, the caller's file and line, and any throwable's
 * stack trace. isLoggable re-reads the two debug flags at most every ten seconds and applies them
 * only below INFO. maskSensitive can also be called directly to mask a string.
 */
package app.account;

import android.util.AndroidException;
import android.util.Log;

import java.util.regex.Pattern;

/**
 * GRS sdk日志收集工具统一入口类
 */

public class GrsLogger {

	/**
     * 通用日志头
     */
    private static String appPrefix = "";

    /**
     * 上次检测日志开关的时间
     */
    private static long lastCheckTime = 0;

    /**
     * 打印调试日志
     */
    private static boolean d = true;

    /**
     * 是否强制打印调试日志
     */
    private static boolean e = false;
    
    /**
     * Each character is tested alone against this pattern, so a match means one character such as
     * a digit, a Latin letter or a CJK ideograph in the U+4E00–U+9FA5 range.
     */
    private static final Pattern maskPattern = Pattern.compile("[0-9]*[a-z|A-Z]*[\u4e00-\u9fa5]*");

	public static void logDebug(String msg, boolean maskFlag) {
		// Stack index 2 skips writeLog and this wrapper, so the printed location is the caller of
		// logDebug; every wrapper passes 2 because each adds exactly one frame.
		GrsLogger.writeLog(Log.DEBUG, "HwGrsSdk", msg, null, 2, maskFlag);

	}

	public static void logInfo(String msg, boolean maskFlag) {
		GrsLogger.writeLog(Log.INFO, "HwGrsSdk", msg, null, 2, maskFlag);
	}

	public static void logWarn(String msg, boolean maskFlag) {
		GrsLogger.writeLog(Log.WARN, "HwGrsSdk", msg, null, 2, maskFlag);
	}
	
	public static void logWarnWithThrowable(String msg, Throwable cause, boolean maskFlag) {
	    GrsLogger.writeLog(Log.WARN, "HwGrsSdk", msg, cause, 2, maskFlag);
	}

	public static void logError(String msg, boolean maskFlag) {
		GrsLogger.writeLog(Log.ERROR, "HwGrsSdk", msg, null, 2, maskFlag);
	}
	
	public static void logErrorWithThrowable(String msg, Throwable cause, boolean maskFlag) {
	    GrsLogger.writeLog(Log.ERROR, "HwGrsSdk", msg, cause, 2, maskFlag);
	}

    private static String getStackTraceString(Throwable tr) {
        return android.util.Log.getStackTraceString(tr);
    }

    /**
     * 写日志
     *
     * @param level     日志级别
     * @param tag       日志头
     * @param text      日志内容
     * @param throwable 异常对象
     * @param stackIndex 调用栈深度
     * @param maskFlag 是否对内容做掩码处理（*）
     */
    private synchronized static void writeLog(int level, String tag,
            String text, Throwable throwable, int stackIndex,
            boolean maskFlag) {
        if (!GrsLogger.isLoggable(tag, level)) {
            return;
        }
        try {
            StringBuffer buf = new StringBuffer();
            if (maskFlag) {
                buf.append(maskSensitive(text));
            } else {
                buf.append(text);
            }

            buf.append("[").append(Thread.currentThread().getName())
                    .append("-").append(Thread.currentThread().getId())
                    .append("]");

            // Element 0 is writeLog and element 1 the public wrapper, so stackIndex picks the
            // wrapper's caller; a shorter trace prints "unknown source" instead.
            StackTraceElement[] stackTrace = new AndroidException()
                    .getStackTrace();
            if (stackTrace.length > stackIndex) {
                buf.append("(").append(appPrefix).append("/")
                        .append(stackTrace[stackIndex].getFileName())
                        .append(":")
                        .append(stackTrace[stackIndex].getLineNumber())
                        .append(")");
            } else {
                buf.append("(").append(appPrefix)
                        .append("/unknown source)");
            }

            if (throwable != null) {
                buf.append('\n').append(
                        GrsLogger.getStackTraceString(throwable));
            }
            Log.println(level, tag, buf.toString());
        } catch (RuntimeException ex) {
            // Exceptions raised while formatting are logged through the same path instead of being
            // thrown to the caller.
            GrsLogger.logErrorWithThrowable("can not writeLog RuntimeException",
                    ex, false);
        } catch (Exception ex) {
            GrsLogger.logError("can not writeLog", false);
        }
    }

    /**
     * 检测本地日志开关属性
     *
     * @param tag   日志头
     * @param level 日志level
     *        
     * @return 是否可以打印
     */
    private static boolean isLoggable(String tag, int level) {
        boolean result = false;
        // Math.abs also triggers a refresh when the clock moves backwards; otherwise the flags
        // keep their cached values for up to 10,000 ms.
        if (Math.abs(System.currentTimeMillis() - GrsLogger.lastCheckTime) > 10000L) {
            GrsLogger.lastCheckTime = System.currentTimeMillis();
            try {
                GrsLogger.e = GrsLogger.class.getDeclaredField("e")
                        .getBoolean(null);
                GrsLogger.d = GrsLogger.class.getDeclaredField("d").getBoolean(
                        null);
            } catch (Throwable ex) {
                GrsLogger.logError("can not getField", false);
            }
        }
        // VERBOSE and DEBUG print when e is true regardless of Log.isLoggable, or when d is true
        // and Log.isLoggable allows the tag; INFO and above depend only on Log.isLoggable.
        if (level < Log.INFO) {
            result = (GrsLogger.e)
                    || ((GrsLogger.d) && (Log.isLoggable(tag, level)));
        } else {
            result = Log.isLoggable(tag, level);
        }
        return result;
    }
    
    /**
     * sensitive-info printed 
     * @param sensitiveContext
     * @return
     */
    public static String maskSensitive(String sensitiveContext) {
		// Null and empty strings come back unchanged, and any single character becomes "*".
		if ("".equals(sensitiveContext) || sensitiveContext == null) {
			return sensitiveContext;
		}
		
		if (1 == sensitiveContext.length()) {
			return "*";
		}
		// mask
		StringBuffer maskText = new StringBuffer();
		// count advances only on matching characters and every second match is replaced, so "ab12"
		// becomes "a*1*"; non-matching characters pass through without shifting the alternation,
		// so "a b" becomes "a *".
		int count = 1;
		for (int i = 0; i < sensitiveContext.length(); i++) {
			String temp = sensitiveContext.charAt(i)
					+ "";
			if (maskPattern.matcher(temp).matches()) {
				if (count % 2 == 0) {
					temp = "*";
				}
				count++;
			}
			maskText.append(temp);
		}
		return maskText.toString();
		
	}
}
