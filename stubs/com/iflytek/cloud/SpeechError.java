// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.SpeechError: a session's error code and
// its description.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    /** Nothing was said before the front-end silence timeout (vad_bos). */
    public static final int ERROR_NO_SPEECH = 10118;

    private final int errorCode;

    public SpeechError(int errorCode) {
        super(describe(errorCode));
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return describe(errorCode);
    }

    /** The description, followed by the code in brackets when withCode is true. */
    public String getPlainDescription(boolean withCode) {
        String description = describe(errorCode);
        return withCode ? description + "(错误码:" + errorCode + ")" : description;
    }

    private static String describe(int errorCode) {
        if (errorCode == ERROR_NO_SPEECH) {
            return "您好像没有说话哦.";
        }
        return "未知错误.";
    }
}
