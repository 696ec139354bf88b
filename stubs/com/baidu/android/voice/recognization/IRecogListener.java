// Stand-in for the Baidu speech SDK wrapper's com.baidu.android.voice.recognization.IRecogListener,
// the recognition callbacks. No Baidu recognizer is ever created in this app, so none is called.
package com.baidu.android.voice.recognization;

public interface IRecogListener {

    void onAsrReady();

    void onAsrBegin();

    void onAsrEnd();

    void onAsrPartialResult(String[] results, RecogResult recogResult);

    void onAsrOnlineNluResult(String nluResult);

    void onAsrFinalResult(String[] results, RecogResult recogResult);

    void onAsrFinish(RecogResult recogResult);

    void onAsrFinishError(int errorCode, int subErrorCode, String descMessage, String feedback, RecogResult recogResult);

    void onAsrLongFinish();

    void onAsrVolume(int volumePercent, int volume);

    void onAsrAudio(byte[] data, int offset, int length);

    void onAsrExit();

    void onOfflineLoaded();

    void onOfflineUnLoaded();
}
