// Stand-in for the Huawei Cloud real-time speech recognition (RASR) websocket SDK's bean
// com.huawei.rasr.bean.EventType: the event of an EVENT message.
package com.huawei.rasr.bean;

public enum EventType {
    VOICE_START,
    VOICE_END,
    EXCEEDED_SILENCE
}
