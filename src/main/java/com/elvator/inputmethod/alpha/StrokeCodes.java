/*
 * Maps a key character and a layer to a digit string. Layer 0 yields 1, 2, 3 and their
 * combinations, and any other layer value shifts each digit up by three: '5' gives "13" or "46",
 * and '7' gives "123" or "456". Key '9' gives "9" on layer 0 and "0" elsewhere, and the apostrophe
 * maps to itself on every layer.
 */
package com.elvator.inputmethod.alpha;

public class StrokeCodes {

    /**
     * 传入当前层级和按键，返回当前按键代表的拆分的码
     */
    public static String getStrokeCode(int currentLayer, char currentChar) {
        // Keys outside the switch, such as '8', keep this "0". It is the same code that '9' yields
        // above layer 0.
        String code = "0";
        switch (currentChar) {
            case '1':
                if (currentLayer == 0) {
                    code = "1";
                } else {
                    code = "4";
                }
                break;
            case '2':
                if (currentLayer == 0) {
                    code = "2";
                } else {
                    code = "5";
                }
                break;
            case '3':
                if (currentLayer == 0) {
                    code = "3";
                } else {
                    code = "6";
                }
                break;
            case '4':
                // Keys '4' to '7' combine the single-key codes: '4' is '1' plus '2', '5' is '1'
                // plus '3', '6' is '2' plus '3', and '7' is all three.
                if (currentLayer == 0) {
                    code = "12";
                } else {
                    code = "45";
                }
                break;
            case '5':
                if (currentLayer == 0) {
                    code = "13";
                } else {
                    code = "46";
                }
                break;
            case '6':
                if (currentLayer == 0) {
                    code = "23";
                } else {
                    code = "56";
                }
                break;
            case '7':
                if (currentLayer == 0) {
                    code = "123";
                } else {
                    code = "456";
                }
                break;
            case '9':
                if (currentLayer == 0) {
                    code = "9";
                } else {
                    code = "0";
                }
                break;
            case '\'':
                code = "'";
                break;
        }
        return code;
    }
}
