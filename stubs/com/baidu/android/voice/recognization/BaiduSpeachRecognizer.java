// Stand-in for the Baidu speech SDK wrapper's com.baidu.android.voice.recognization
// .BaiduSpeachRecognizer. InputController only declares a field of this type and never assigns
// it (the Baidu engine is never chosen), so no instance exists: this gives the calls on that field
// something to compile against.
package com.baidu.android.voice.recognization;

public class BaiduSpeachRecognizer {
    private boolean listening = true;

    /** Stops listening. */
    public void stop() {
        listening = false;
    }

    /** Drops the session. */
    public void cancel() {
        listening = false;
    }

    /** Frees the recognizer. */
    public void release() {
        listening = false;
    }
}
