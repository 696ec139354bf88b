/*
 * Routes each shadowed IMEInterface native to a PinyinEngine that native_setup creates and
 * native_finalize drops, so native_setup must run before any other instance call, or the engine
 * field is null. getTextPinyin and buildCellDict use static PinyinEngine methods instead, and some
 * arguments, such as keyState and pattern, are not passed on.
 */
package com.sohu.inputmethod.engine;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native pinyin engine library behind IMEInterface's natives: a
 * Robolectric shadow of the natives that the app reaches, each handed to a plain-Java
 * PinyinEngine. Robolectric makes System.loadLibrary a no-op in instrumented classes; natives
 * not shadowed here are not reached. Registered in robolectric.properties
 * (instrumentedPackages=com.sohu.inputmethod.engine, shadows=this class).
 */
@Implements(IMEInterface.class)
public class ShadowIMEInterface {

    private PinyinEngine engine;

    @Implementation
    protected boolean native_setup(Context context) {
        engine = new PinyinEngine();
        return true;
    }

    @Implementation
    protected void native_finalize() {
        engine = null;
    }

    @Implementation
    protected int open(String userData, String cell, String pattern) {
        return engine.open(userData, cell);
    }

    @Implementation
    protected void init() {
        engine.init();
    }

    @Implementation
    protected void release(boolean abandon) {
        engine.release(abandon);
    }

    @Implementation
    protected void saveUserDict() {
        engine.saveUserDict();
    }

    @Implementation
    protected int setHardHBEnable(boolean enable) {
        return engine.setHardStroke(enable);
    }

    @Implementation
    protected int setModeNative(int mode) {
        return engine.setMode(mode);
    }

    @Implementation
    protected int setParameter(int type, int value) {
        return engine.setParameter(type, value);
    }

    @Implementation
    protected void selectDoubleInputSchemeNative(int type) {
        engine.setScheme(type);
    }

    @Implementation
    protected void resetNative() {
        engine.reset();
    }

    @Implementation
    protected int handleInputNative(int keyCode, int keyState, int extra) {
        return engine.handleKey(keyCode, extra);
    }

    @Implementation
    protected int getCandidatesNative(char[] buff, int maxLen, int maxCount, int kind) {
        return engine.candidates(buff, maxLen, maxCount, kind);
    }

    @Implementation
    protected int getComposingTextNative(char[] composingText, int len) {
        return engine.composingText(composingText, len);
    }

    @Implementation
    protected int getUnCommittedLengthNative() {
        return engine.unCommittedLength();
    }

    @Implementation
    protected int getCandidateInfo(int candidateIndex, int candidateInfoType) {
        return engine.candidateInfo(candidateIndex, candidateInfoType);
    }

    @Implementation
    protected String getTextPinyin(String text) {
        return PinyinEngine.textPinyin(text);
    }

    @Implementation
    protected int learnWord(String code, String phrase, int type) {
        return engine.learnWord(code, phrase);
    }

    @Implementation
    protected int buildCellDict(byte[][] paths, int count, int totalSize, int largestSize, String outDir, byte[] result, boolean downFlag) {
        return PinyinEngine.buildCellDict(paths, count, outDir);
    }
}
