/*
 * Static helpers that turn small integer codes into names or constants, do short integer
 * arithmetic for indices and offsets, and build log or message strings. Codes start at 1. Some
 * lookups throw NullPointerException on an unknown code while others return the text "null", so
 * callers must know which kind they call.
 */
package app.enhance;

import androidx.fragment.app.Fragment;

import app.log.AppLog;
import com.google.common.math.IntMath;

/**
 * 状态名称工具类
 */
public abstract class StateNames {
    /**
     * Types 1 to 3 give false and types 4 or 5 give true. Any other value, including 0, throws
     * NullPointerException through throw null.
     */
    public static boolean isExtendedType(int type) {
        if (type != 1 && type != 2 && type != 3) {
            if (type == 4) return true;
            if (type == 5) return true;
            throw null;
        }
        return false;
    }

    /**
     * Maps type codes 1 to 12 to fixed long constants, and types 2 and 8 share the same value. Any
     * other code throws NullPointerException.
     */
    public static long getSignature(int type) {
        switch (type) {
            case 1: return 67324752L;
            case 2: return 134695760L;
            case 3: return 33639248L;
            case 4: return 101010256L;
            case 5: return 808471376L;
            case 6: return 84233040L;
            case 7: return 134630224L;
            case 8: return 134695760L;
            case 9: return 117853008L;
            case 10: return 101075792L;
            case 11: return 1L;
            case 12: return 39169L;
            default: throw null;
        }
    }

    /**
     * 计算索引
     * @param value - 原始值
     * @param divisor - 除数
     * @param multiplier - 乘数
     * @param offset - 偏移量
     * @return 计算结果
     */
    public static int computeIndex(int value, int divisor, int multiplier, int offset) {
        // Integer division truncates before the multiply: value 17, divisor 5, multiplier 4 and
        // offset 2 give 3 * 4 + 2 = 14. A divisor of 0 throws ArithmeticException.
        int quotient = value / divisor;
        int product = quotient * multiplier;
        return product + offset;
    }

    /**
     * 前三个值之和对第四个值取模（IntMath.mod）后，加上基础值
     * @param value1 - 第一个值
     * @param value2 - 第二个值
     * @param value3 - 第三个值
     * @param modulus - 第四个值
     * @param baseValue - 基础值
     * @return 计算结果
     */
    public static int computeChecksum(int value1, int value2, int value3, int modulus, int baseValue) {
        // The sum can overflow int and wrap before the modulo is taken.
        int sum = value1 + value2 + value3;
        // Unlike %, IntMath.mod never returns a negative result: a sum of -3 with modulus 4 gives
        // 1 rather than -3, so with base 10 the result is 11. A modulus of 0 or less throws
        // ArithmeticException.
        int modulo = IntMath.mod(sum, modulus);
        return baseValue + modulo;
    }

    /**
     * 创建ClassCastException
     * @param obj - 对象
     * @return ClassCastException
     */
    public static ClassCastException newClassCastException(Object obj) {
        // Calling getClass throws NullPointerException when obj is null. The new exception is
        // returned, not thrown, so the caller decides whether to throw it.
        obj.getClass();
        return new ClassCastException();
    }

    /**
     * 格式化成对整数, 构建字符串
     * @param value1 - 第一个值
     * @param str1 - 前缀字符串
     * @param value2 - 第二个值
     * @param str2 - 中间字符串
     * @return 格式化字符串
     */
    public static String formatPair(int value1, String str1, int value2, String str2) {
        // Output order is str1, value1, str2, value2: (3, "w=", 4, ",h=") gives "w=3,h=4".
        StringBuilder sb = new StringBuilder(str1);
        sb.append(value1);
        sb.append(str2);
        sb.append(value2);
        return sb.toString();
    }

    /**
     * 构建字符串
     * @param value - 整数值
     * @param str1 - 第一个字符串
     * @param str2 - 第二个字符串
     * @return 构建的字符串
     */
    public static String concatWithInt(int value, String str1, String str2) {
        StringBuilder sb = new StringBuilder(str1);
        sb.append(value);
        sb.append(str2);
        return sb.toString();
    }

    /**
     * 构建Object字符串
     * @param obj - 对象
     * @param str - 字符串
     * @return 构建的字符串
     */
    public static String concatObject(Object obj, String str) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(obj);
        return sb.toString();
    }

    public static String concatFragment(String str1, Fragment fragment, String str2) {
        StringBuilder sb = new StringBuilder(str1);
        sb.append(fragment);
        sb.append(str2);
        return sb.toString();
    }

    /**
     * Appends to the caller's builder and returns its full text, so the builder keeps the code and
     * suffix afterwards.
     */
    public static String appendCodeToBuilder(StringBuilder sb, int code, char suffixChar) {
        sb.append(code);
        sb.append(suffixChar);
        return sb.toString();
    }

    /**
     * Returns the builder rather than a string so callers can keep appending to it.
     */
    public static StringBuilder startBuilder(int value, String str1, String str2) {
        StringBuilder sb = new StringBuilder(str1);
        sb.append(value);
        sb.append(str2);
        return sb;
    }

    /**
     * Throws ClassCastException for any non-null argument, while null passes without effect.
     */
    public static void requireNull(Object obj) {
        if (obj != null) {
            throw new ClassCastException();
        }
    }

    /**
     * 记录错误日志
     * @param throwable - 异常对象
     * @param sb - StringBuilder用于构建日志消息
     */
    public static void logError(Throwable throwable, StringBuilder sb) {
        // A null message is appended as the text "null".
        String errorMessage = throwable.getMessage();
        sb.append(errorMessage);

        AppLog.logTrace(sb.toString());
    }

    public static int computeOffset(int value1, int value2, int divisor, int baseOffset) {
        // The product is formed before dividing, so it can overflow: value1 7, value2 6 and
        // divisor 4 give 42 / 4 = 10, plus baseOffset.
        int product = value1 * value2;
        int quotient = product / divisor;
        return baseOffset + quotient;
    }

    /**
     * Unknown states throw NullPointerException, unlike the lookups further down.
     */
    public static String getStateName(int state) {
        switch (state) {
            case 1: return "DISABLED";
            case 2: return "PENDING";
            case 3: return "READY";
            case 4: return "INVALID";
            default: throw null;
        }
    }

    public static String getEventName(int event) {
        switch (event) {
            case 1: return "WIFI_START_ENABLE";
            case 2: return "WIFI_ENABLE_SUCCESS";
            case 3: return "WIFI_START_CONNECT";
            case 4: return "WIFI_CONNECT_SUCCESS";
            case 5: return "DOWNLOAD_START";
            case 6: return "DOWNLOAD_PROGRESS";
            case 7: return "DOWNLOAD_FILE";
            case 8: return "DOWNLOAD_FAILED";
            case 9: return "DOWNLOAD_SUCCESS";
            case 10: return "DOWNLOAD_INTERRUPTED";
            case 11: return "IDLE";
            default: throw null;
        }
    }

    /**
     * Unknown codes return the text "null", not a null reference, so the result can always be
     * concatenated or logged.
     */
    public static String getDownloadStateName(int state) {
        switch (state) {
            case 1: return "IDLE";
            case 2: return "CONNECTING";
            case 3: return "DOWNLOADING";
            case 4: return "RECOVERING";
            case 5: return "PROCESSING";
            case 6: return "SUCCESS";
            case 7: return "FAILED";
            case 8: return "INTERRUPTED";
            default: return "null";
        }
    }

    public static String getRecordingStateName(int state) {
        switch (state) {
            case 1: return "IDLE";
            case 2: return "STARTING";
            case 3: return "START_CONFIRMING";
            case 4: return "RECORDING";
            case 5: return "STOPPING";
            default: return "null";
        }
    }

    public static String getCodecName(int codec) {
        switch (codec) {
            case 1: return "NONE";
            case 2: return "JPEG";
            case 3: return "H264";
            default: return "null";
        }
    }

    public static String getSourceName(int source) {
        switch (source) {
            case 1: return "NONE";
            case 2: return "PHOTO";
            case 3: return "VIDEO";
            case 4: return "AUDIO_RECORD";
            case 5: return "AR_SCREENSHOT";
            default: return "null";
        }
    }

    public static String getTransferName(int transfer) {
        switch (transfer) {
            case 1: return "NONE";
            case 2: return "WIFI_CONNECT";
            case 3: return "LOCAL_STORAGE";
            case 4: return "DOWNLOAD";
            default: return "null";
        }
    }
}
