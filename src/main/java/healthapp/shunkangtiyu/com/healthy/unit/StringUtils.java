package healthapp.shunkangtiyu.com.healthy.unit;

import java.util.regex.Pattern;

/**
 * Chinese characters in file paths.
 */
public class StringUtils {
    private static final String ZH = "[\\u4e00-\\u9fa5]";

    public static boolean isZh(String text) {
        return Pattern.compile(ZH).matcher(text).find();
    }

    /** Each Chinese character is replaced by replacement. */
    public static String replaceZH(String text, String replacement) {
        return text.replaceAll(ZH, replacement);
    }
}
