package com.jalrodex.im.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.jalrodex.im.R;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The emoji: each is a token of text such as "[微笑]" (what is typed, sent and stored) shown as its image.
 */
public class EmojiUtil {
    public static final List<String> TOKENS = Arrays.asList(
            "[微笑]", "[大笑]", "[流泪]", "[生气]", "[惊讶]", "[爱心]", "[点赞]", "[再见]");
    public static final int[] IMAGES = {
            R.drawable.emoji_0, R.drawable.emoji_1, R.drawable.emoji_2, R.drawable.emoji_3,
            R.drawable.emoji_4, R.drawable.emoji_5, R.drawable.emoji_6, R.drawable.emoji_7};
    private static final Pattern TOKEN = Pattern.compile("\\[[^\\[\\]]+\\]");
    private static EmojiUtil instance;

    public static EmojiUtil getInstace() {
        if (instance == null) {
            instance = new EmojiUtil();
        }
        return instance;
    }

    /** The text with an image in place of each known token; other text stays as it is. */
    public SpannableString getSpannableString(Context context, String text) {
        SpannableString s = new SpannableString(text);
        Matcher m = TOKEN.matcher(text);
        while (m.find()) {
            int i = TOKENS.indexOf(m.group());
            if (i >= 0) {
                s.setSpan(new ImageSpan(context, IMAGES[i], ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return s;
    }
}
