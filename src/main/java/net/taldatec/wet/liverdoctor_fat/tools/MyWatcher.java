/*
 * Trims an edited number after each change so it stays within the set digit limits.
 */
package net.taldatec.wet.liverdoctor_fat.tools;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 数字输入限制：整数部分最多integers位（-1为不限），小数部分最多decimals位（-1为不限）
 */
public class MyWatcher implements TextWatcher {

    private int integers;
    private int decimals;

    public MyWatcher(int integers, int decimals) {
        this.integers = integers;
        this.decimals = decimals;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        int dot = text.indexOf(".");
        // E.g. decimals 2 and "12.345": dot is 2, 6 - 2 - 1 = 3 digits, so text from index 5 is
        // deleted, leaving "12.34".
        if (dot >= 0 && decimals >= 0 && text.length() - dot - 1 > decimals) {
            // 小数位超出，删掉多出的部分（decimals为0时连小数点一起删）
            s.delete(decimals == 0 ? dot : dot + decimals + 1, text.length());
            // Deleting calls afterTextChanged again, so the integer limit is checked on that pass.
            return;
        }
        int intLength = dot >= 0 ? dot : text.length();
        if (integers >= 0 && intLength > integers) {
            // Keeps the first integers digits; with 3, "1234.5" loses the 4 and becomes "123.5".
            s.delete(integers, intLength);
        }
    }

}
