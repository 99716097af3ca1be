/*
 * Builds styled text from a string resource. Each %s or %n$s place is replaced by the text of one
 * argument pair, and all of that pair's spans are laid over just that text. The literal text
 * between places is copied as it is.
 */
package cn.m4399.operate;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.util.Pair;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats a string resource whose %s (or %1$s, %2$s, ...) places take styled texts.
 */
public final class SpanFormatter {
    private static final Pattern PLACE = Pattern.compile("%(?:(\\d+)\\$)?s");

    private SpanFormatter() {
    }

    /** Each place takes the text of its pair, styled with the pair's spans. */
    public static CharSequence format(int formatRes, Pair<String, CharacterStyle[]>[] args) {
        String format = ResUtils.getString(formatRes);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Matcher matcher = PLACE.matcher(format);
        int end = 0;
        int next = 0;
        while (matcher.find()) {
            builder.append(format, end, matcher.start());
            // A numbered place picks args[n-1] and leaves the counter alone, while a plain %s
            // takes the next position; "%2$s / %s" uses args[1], then args[0]. args must hold
            // every index used.
            Pair<String, CharacterStyle[]> arg = args[matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++];
            int start = builder.length();
            builder.append(arg.first);
            for (CharacterStyle style : arg.second) {
                // EXCLUSIVE_EXCLUSIVE keeps text appended right after this from taking its style.
                builder.setSpan(style, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            end = matcher.end();
        }
        // Copies the text after the last place.
        return builder.append(format, end, format.length());
    }
}
