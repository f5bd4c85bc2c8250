/*
 * Writes one framed entry to the Android log for each call: a separator line, the thread name, an
 * indented list of stack frames above the caller, the formatted message split into lines, and a
 * closing separator. The public level methods all go through the synchronized log method, so
 * entries written through one instance don't interleave their lines. stackDepth, frameOffset and
 * tag are read at the start of each entry, so changing them affects only later entries.
 */
package jp.co.belvotor.eeatsdk.logging;

import android.util.Log;

public class TraceLogger {

	/**
	 * How many stack frames to list per entry; printStackTrace lowers it when the stack is too
	 * short.
	 */
	public int stackDepth = 2;
	/**
	 * Added to the index from findCallerFrameIndex; the listed frames are those at stackOffset+1
	 * through stackOffset+stackDepth.
	 */
	public int frameOffset = 3;
    public String tag = "android_deubg";

    /**
     * Byte count above which log cuts the message into chunks before splitting it into lines.
     */
    private final static int MAX_LENGTH = 4000;

    // 呼び出し元のフレーム位置を取得
    private int findCallerFrameIndex(StackTraceElement[] frames) {
        // Scanning starts at index 3, skipping the topmost entries of the getStackTrace array; it
        // returns the index one before the first frame whose class is not TraceLogger, or -1 when
        // every frame from 3 on is TraceLogger.
        for (int i = 3; i < frames.length; i++) {
            if (!frames[i].getClassName().equals(TraceLogger.class.getName())) {
                return i - 1;
            }
        }
        return -1;
    }

    // スタックフレームを文字列化
    private String formatFrame(StackTraceElement frame, String prefix) {
        StringBuilder sb = new StringBuilder();
        // Yields, for example, prefix + "MainActivity.onCreate  (MainActivity.java:42)", with two
        // spaces before the parenthesis because of the separate " " and " (" appends.
        sb.append("").append(prefix)
                .append(simpleClassName(frame.getClassName()))
                .append(".").append(frame.getMethodName())
                .append(" ")
                .append(" (").append(frame.getFileName()).append(":")
                		.append(frame.getLineNumber()).append(")");
        return sb.toString();
    }

    // ログの罫線
    private void printSeparator(int type, String tag) {
        // Printed both before and after each entry so an entry's lines can be picked out from
        // surrounding output.
        printLog(type, tag, "\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
    }

    // スタックトレースを出力
    private void printStackTrace(int type, String tag, int methodCount) {

        // The same array is passed to findCallerFrameIndex below, so the indices computed from it
        // line up with the frames printed.
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();

        printLog(type, tag, " Thread: " + Thread.currentThread().getName());

        String level = "   ";

        // For example, if findCallerFrameIndex returns 4 and frameOffset is 3, stackOffset is 7.
        int stackOffset =  findCallerFrameIndex(trace)  + frameOffset;

        // With trace.length 10, stackOffset 7 and methodCount 5, 12 > 10, so methodCount becomes
        // 10 - 7 - 1 = 2 and indices 9 and 8 are printed; a result of zero or less prints no
        // frames.
        if (methodCount + stackOffset > trace.length) {
            methodCount = trace.length - stackOffset - 1;
        }

        // Counts down, so frames deeper in the array, which are further from the call, print
        // first, and each later frame gets one more space of indent.
        for (int i = methodCount; i > 0; i--) {
            int stackIndex = i + stackOffset;
            // When methodCount + stackOffset equals trace.length the clamp above doesn't fire, and
            // the first index would be one past the end; this skips it.
            if (stackIndex >= trace.length) {
                continue;
            }
            printLog(type, tag, formatFrame(trace[stackIndex], level));
            level += " ";
        }
    }

    // 長いログを実質何行かに分けて出力
    private void printLines(int type, String tag, String msg) {
        // The platform line separator is used as a split pattern, and String.split drops trailing
        // empty pieces; a message with no separator prints as one " LOG: " line.
        String[] lines = msg.split(System.getProperty("line.separator"));
        for (String line : lines) {
            printLog(type, tag, " LOG: " + line);
        }
    }

    /**
     * Synchronized, so the separator, stack and message lines of one entry stay together when
     * several threads share this logger.
     */
    private synchronized void log(int type, String msg, Object... args) {
        String tagStr = tag;
        int methodCount = stackDepth;
        String message = format(msg, args);

        printSeparator(type, tagStr);
        printStackTrace(type, tagStr, methodCount);

        // Length is measured in bytes of the default charset; for example, 9000 bytes gives chunks
        // starting at 0, 4000 and 8000, of sizes 4000, 4000 and 1000, and each chunk is then split
        // into lines.
        byte[] bytes = message.getBytes();
        int length = bytes.length;
        if (length <= MAX_LENGTH) {
            printLines(type, tagStr, message);
        } else {
            for (int i = 0; i < length; i += MAX_LENGTH) {
                int count = Math.min(length - i, MAX_LENGTH);
                printLines(type, tagStr, new String(bytes, i, count));
            }
        }

        printSeparator(type, tagStr);

    }

    private String simpleClassName(String className) {
        // When there is no dot, lastIndexOf returns -1 and substring(0) keeps the whole name;
        // "a.b.Foo" becomes "Foo".
        int index = className.lastIndexOf(".");
        return className.substring(index + 1);
    }

    // ログの型ごとに出力先を分けとく
    // 1: verbose, 2: info, 3: assert, 5: warn, 6: error, それ以外: debug
    private void printLog(int type, String tag, String msg) {
        switch (type) {
        case 6:
            Log.e(tag, msg);
            break;
        case 2:
            Log.i(tag, msg);
            break;
        case 5:
            Log.w(tag, msg);
            break;
        case 3:
            Log.wtf(tag, msg);
            break;
        case 1:
            Log.v(tag, msg);
            break;
        // Any type not listed, including the 4 passed by debug, goes to Log.d.
        default:
            Log.d(tag, msg);
            break;
        }
    }

    // varargs対策
    private String format(String msg, Object... args) {
        // With no arguments the message is returned as is, so literal % characters in it are never
        // treated as format specifiers by String.format.
        return args.length == 0 ? msg : String.format(msg, args);
    }

    public void setStackDepth(int depth) {
        this.stackDepth = depth;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setFrameOffset(int offset) {
    	this.frameOffset = offset;
    }

    // 実際に呼び出すやつのユーティリティ群
    public void debug(String msg, Object... args) {
        // 4 has no case in printLog, so it reaches the default Log.d branch.
        log(4, msg, args);
    }

    public void info(String msg, Object... args) {
        log(2, msg, args);
    }

    public void error(String msg, Object... args) {
        log(6, msg, args);
    }

    public void verbose(String msg, Object... args) {
        log(1, msg, args);
    }

    public void warn(String msg, Object... args) {
        log(5, msg, args);
    }


}
