// Stand-in for the Huawei Cloud real-time speech recognition (RASR) websocket SDK's bean
// com.huawei.rasr.bean.RasrResponse: one server message (start, event, result, error, end),
// bound from its JSON by fastjson.
package com.huawei.rasr.bean;

import java.util.List;

public class RasrResponse {
    private RespType resp_type;
    private EventType event;
    private List<Segment> segments;
    private String error_code;
    private String error_msg;

    public RespType getResp_type() {
        return resp_type;
    }

    public void setResp_type(RespType resp_type) {
        this.resp_type = resp_type;
    }

    public EventType getEvent() {
        return event;
    }

    public void setEvent(EventType event) {
        this.event = event;
    }

    public List<Segment> getSegments() {
        return segments;
    }

    public void setSegments(List<Segment> segments) {
        this.segments = segments;
    }

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    /** The recognized text of all segments, in order; null when the message has none. */
    public String getContent() {
        if (segments == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (Segment segment : segments) {
            if (segment != null && segment.getResult() != null && segment.getResult().getText() != null) {
                text.append(segment.getResult().getText());
            }
        }
        return text.toString();
    }

    /** One recognized sentence. */
    public static class Segment {
        private Result result;

        public Result getResult() {
            return result;
        }

        public void setResult(Result result) {
            this.result = result;
        }
    }

    /** A sentence's text. */
    public static class Result {
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
