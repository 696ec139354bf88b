// Stand-in for the Baidu speech SDK wrapper's com.baidu.android.voice.recognization.RecogResult,
// the raw result passed with IRecogListener's callbacks. No Baidu recognizer is ever created in
// this app (InputController only builds a listener it never uses), so nothing makes one.
package com.baidu.android.voice.recognization;

public class RecogResult {
}
