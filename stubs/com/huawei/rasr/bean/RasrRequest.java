// Stand-in for the Huawei Cloud real-time speech recognition (RASR) websocket SDK's bean
// com.huawei.rasr.bean.RasrRequest: the recognition settings sent in the START command.
package com.huawei.rasr.bean;

import com.alibaba.fastjson.JSONObject;

public class RasrRequest {
    private String audioFormat;
    private String property;
    private String addPunc;
    private int vadHead;
    private int vadTail;
    private int maxSeconds;
    private String intermediateResult;

    public void setAudioFormat(String audioFormat) {
        this.audioFormat = audioFormat;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setAddPunc(String addPunc) {
        this.addPunc = addPunc;
    }

    public void setVadHead(int vadHead) {
        this.vadHead = vadHead;
    }

    public void setVadTail(int vadTail) {
        this.vadTail = vadTail;
    }

    public void setMaxSeconds(int maxSeconds) {
        this.maxSeconds = maxSeconds;
    }

    public void setIntermediateResult(String intermediateResult) {
        this.intermediateResult = intermediateResult;
    }

    /** The START command text frame carrying these settings. */
    public String constructParams() {
        JSONObject config = new JSONObject(true);
        config.put("audio_format", audioFormat);
        config.put("property", property);
        config.put("add_punc", addPunc);
        config.put("vad_head", vadHead);
        config.put("vad_tail", vadTail);
        config.put("max_seconds", maxSeconds);
        config.put("interim_results", intermediateResult);
        JSONObject command = new JSONObject(true);
        command.put("command", "START");
        command.put("config", config);
        return command.toJSONString();
    }
}
