package net.caldetra.mea.util;

import android.text.InputFilter;
import android.text.Spanned;

/** Keeps emoji out of text input, since the server stores texts without them. */
public class CustomFilter {

    private CustomFilter() {
    }

    /** An input filter that drops every emoji a user types or pastes. */
    public static InputFilter getEmojiInputFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String input = source.subSequence(start, end).toString();
                String filtered = filterEmoji(input);
                return filtered.equals(input) ? null : filtered;
            }
        };
    }

    /** The text without emoji, pictographs, their variation selectors and joiners. */
    public static String filterEmoji(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            int codePoint = text.codePointAt(i);
            if (!isEmoji(codePoint)) {
                result.appendCodePoint(codePoint);
            }
            i += Character.charCount(codePoint);
        }
        return result.toString();
    }

    private static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)   // pictographs, emoticons, flags
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)  // symbols and dingbats
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)  // arrows and stars
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)  // variation selectors
                || (codePoint >= 0xE0000 && codePoint <= 0xE007F) // tag characters
                || codePoint == 0x200D                           // zero width joiner
                || codePoint == 0x20E3;                          // keycap
    }
}
