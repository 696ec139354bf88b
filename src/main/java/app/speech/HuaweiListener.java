package app.speech;

import com.huawei.rasr.bean.RasrResponse;

/**
 * Receives one SpeechRecognizer2 session's outcome: recognized sentences, errors, the end of
 * speech the server detected, and the server's final END after end().
 */
public interface HuaweiListener {

    void onResult(RasrResponse response);

    void onError(RasrResponse response);

    void onAsrEnd();

    void onFinish();
}
