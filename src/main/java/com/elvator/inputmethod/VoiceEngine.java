/*
 * Lists the selectable speech engines, each with a fixed display label read through getLabel.
 */
package com.elvator.inputmethod;

public enum VoiceEngine {
   BAIDU("百度语音"),
   IFLY("讯飞语音"),
   HUAWEI("华为语音");

   private final String label;

   private VoiceEngine(String label) {
      this.label = label;
   }

   public String getLabel() {
      return this.label;
   }
}
