// Stand-in for the Huawei Cloud real-time speech recognition (RASR) websocket SDK's bean
// com.huawei.rasr.bean.RespType: the resp_type of a server message.
package com.huawei.rasr.bean;

public enum RespType {
    START,
    EVENT,
    RESULT,
    ERROR,
    FATAL_ERROR,
    END
}
