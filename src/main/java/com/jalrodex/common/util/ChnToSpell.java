package com.jalrodex.common.util;

/**
 * Pinyin initials. GB2312's first level orders its characters by pinyin, so a character's
 * area-position code (area * 100 + position) falls between the first codes of two letters.
 */
public class ChnToSpell {
    private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
    private static final int[] FIRST_CODES = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};

    /**
     * One initial per character; ASCII characters are kept as they are, characters outside
     * GB2312's first level are dropped.
     */
    public static String getFirstLetter(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c < 128) {
                sb.append(c);
                continue;
            }
            try {
                byte[] b = String.valueOf(c).getBytes("GB2312");
                if (b.length != 2) {
                    continue;
                }
                int code = ((b[0] & 0xff) - 160) * 100 + (b[1] & 0xff) - 160;
                for (int i = 0; i < LETTERS.length(); i++) {
                    if (code >= FIRST_CODES[i] && code < FIRST_CODES[i + 1]) {
                        sb.append(LETTERS.charAt(i));
                        break;
                    }
                }
            } catch (java.io.UnsupportedEncodingException e) {
                Logger.p(e);
            }
        }
        return sb.toString();
    }
}
