/*
 * Flags strings containing characters other than letters, digits, whitespace and punctuation.
 */
package net.taldatec.wet.liverdoctor_fat.tools;

/**
 * 文字检查
 */
public class TextUtil {

    /**
     * 是否含有特殊字符：文字、数字、空白和标点以外的字符（表情、各种符号、控制字符）
     */
    public static boolean hasSpecialCharacter(String str) {
        for (int i = 0; i < str.length(); ) {
            // Walking by code point treats a surrogate pair, such as an emoji, as one character
            // and advances i by 2.
            int c = str.codePointAt(i);
            i += Character.charCount(c);
            if (Character.isLetterOrDigit(c) || Character.isWhitespace(c)) {
                continue;
            }
            switch (Character.getType(c)) {
                case Character.CONNECTOR_PUNCTUATION:
                case Character.DASH_PUNCTUATION:
                case Character.START_PUNCTUATION:
                case Character.END_PUNCTUATION:
                case Character.INITIAL_QUOTE_PUNCTUATION:
                case Character.FINAL_QUOTE_PUNCTUATION:
                case Character.OTHER_PUNCTUATION:
                    continue;
                default:
                    // Symbols such as currency or math signs, emoji and control characters all
                    // land here; an empty string returns false.
                    return true;
            }
        }
        return false;
    }

}
