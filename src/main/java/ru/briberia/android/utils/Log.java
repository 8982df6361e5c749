package ru.briberia.android.utils;

public class Log {

    /**
     * Older Android API levels reject log tags longer than 23 characters; 2 of those are kept for
     * the brackets.
     */
    private final static int LOG_TAG_MAX_LENGTH = 23;
    private final static int LOG_TAG_ADDINGS_LENGTH = 2;

    /**
     * All flags start false, so each method logs nothing until its level flag is set.
     */
    private static boolean isEnabled;

    private static boolean verboseEnabled;
    private static boolean debugEnabled;
    private static boolean infoEnabled;
    private static boolean warningEnabled;
    private static boolean errorEnabled;

    /**
     * Truncates the simple class name so that, with the 2 added brackets, the tag fits in 23 symbols.
     * @param clazz class whose name is used
     * @return bracketed, possibly truncated class name
     */
    public static String getNormalizedTag(Class clazz) {
        String className = clazz.getSimpleName();

        // For example, "UndersideFragmentDirections" (27 characters) is cut to 21, giving
        // "[UndersideFragmentDire]", exactly 23.
        if (className.length() > LOG_TAG_MAX_LENGTH - LOG_TAG_ADDINGS_LENGTH) {
            className = clazz.getSimpleName().substring(0, LOG_TAG_MAX_LENGTH - LOG_TAG_ADDINGS_LENGTH);
        }

        return "[" + className + "]";
    }

    public static void v(String tag, String msg) {
        if (verboseEnabled) {
            android.util.Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (debugEnabled) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (infoEnabled) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (warningEnabled) {
            android.util.Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (errorEnabled) {
            android.util.Log.e(tag, msg);
        }
    }

    /** Log error message with stacktrace info. */
    public static void e(String tag, String msg, Throwable tr) {
        if (tr != null) {
            // The stack trace goes to stderr even when errorEnabled is false.
            tr.printStackTrace();
        }

        if (errorEnabled) {
            android.util.Log.e(tag, msg, tr);
        }
    }


    /** Log error message with stacktrace info. */
    public static void e(String tag, Throwable tr) {
        if (tr != null) {
            tr.printStackTrace();
        }

        if (errorEnabled) {
            android.util.Log.e(tag, "", tr);
        }
    }
}
