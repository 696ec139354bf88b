/*
 * Looks up full-width punctuation by digit code. getSymbols scans the fixed table in order and
 * collects every symbol whose code begins with the given prefix, so a longer prefix narrows the
 * list.
 */
package com.elvator.inputmethod.alpha;

public class SymbolTable {
    static class SymbolEntry {
        String code;
        String symbol;
        /**
         * Takes the symbol first and the code second, the reverse of the field order.
         */
        SymbolEntry(String s, String c) {
            code = c;
            symbol = s;
        }
    }
    static SymbolEntry[] symbols = new SymbolEntry[] {
            new SymbolEntry("，","82"),
            new SymbolEntry("。","826"),
            new SymbolEntry("、","81"),
            new SymbolEntry("；","86"),
            new SymbolEntry("\u3000","88"),
            new SymbolEntry("：","85"),
            new SymbolEntry("？","823"),
            new SymbolEntry("！","862"),
            new SymbolEntry("‘","848"),
            new SymbolEntry("’","884"),
            new SymbolEntry("“","845"),
            new SymbolEntry("”","854"),
            new SymbolEntry("《","846"),
            new SymbolEntry("》","864"),
            new SymbolEntry("（","856"),
            new SymbolEntry("）","865"),
            new SymbolEntry("…","828282"),
            new SymbolEntry("—","8666")
    };

    // 根据字母编码获取所有的相关符号
    public static String getSymbols(String code) {
        StringBuilder symbol = new StringBuilder();
        for (int i = 0; i < symbols.length; i++) {
            // Example: "84" matches codes 848, 845 and 846, giving "‘,“,《,". Each match gets a
            // trailing comma, and no match gives an empty string.
            if (symbols[i].code.startsWith(code))
                symbol.append(symbols[i].symbol + ",");
        }
        return symbol.toString();
    }
}
