// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.InitListener: told the outcome of a
// recognizer's initialisation (0 = success).
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
