/*
 * Maps twenty bracketed emoji codes to PNG files under assets/emoji and turns known codes in a
 * string into image spans. The constructor pairs each key with a file name by position, and the
 * shared instance keeps that list. parseFaceString scans the text with a bracket regex, looks each
 * match up through getValue and loads that image from assets.
 */
package com.jalbetia.ulife.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文字代码（如[微笑]）与 assets/emoji/ 下图片的对应，及文字转表情图片
 */
public class FaceUtils {

    /**
     * Order matters: the key at index i maps to ee_(i+1).png, so [微笑] is ee_1.png and [强] is
     * ee_20.png; inserting a key shifts every later file.
     */
    private static final String[] KEYS = {"[微笑]", "[大笑]", "[呲牙]", "[偷笑]", "[害羞]",
            "[得意]", "[色]", "[调皮]", "[可爱]", "[酷]",
            "[流泪]", "[大哭]", "[难过]", "[惊讶]", "[发怒]",
            "[疑问]", "[晕]", "[睡]", "[再见]", "[强]"};

    /**
     * Matches one [ ... ] group with no brackets inside it, so in [[微笑] only the inner [微笑]
     * matches.
     */
    private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    private static FaceUtils instance;

    private final List<FaceMap> faces = new ArrayList<FaceMap>();

    private FaceUtils() {
        for (int i = 0; i < KEYS.length; i++) {
            faces.add(new FaceMap(KEYS[i], "ee_" + (i + 1) + ".png"));
        }
    }

    public static FaceUtils getInstance(Context context) {
        if (instance == null) {
            instance = new FaceUtils();
        }
        return instance;
    }

    public List<FaceMap> getFace() {
        return faces;
    }

    /**
     * 把文字中的表情代码替换成表情图片
     */
    public SpannableString parseFaceString(Context context, String str) {
        SpannableString spannable = new SpannableString(str);
        // The icon is 20dp in pixels, for example 40 px at density 2.0.
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        Matcher matcher = FACE_PATTERN.matcher(str);
        while (matcher.find()) {
            String value = getValue(matcher.group());
            // Bracketed text that is not a known code stays as plain text.
            if (value == null) {
                continue;
            }
            try {
                InputStream is = context.getAssets().open("emoji/" + value);
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), is);
                is.close();
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IOException e) {
                // An asset that fails to open is logged and its code stays as text; the loop goes
                // on with the next match.
                e.printStackTrace();
            }
        }
        return spannable;
    }

    private String getValue(String key) {
        for (FaceMap face : faces) {
            if (face.getKey().equals(key)) {
                return face.getValue();
            }
        }
        return null;
    }

    /**
     * 一个表情：key为文字代码，value为assets/emoji/下的文件名
     */
    public static class FaceMap {
        private final String key;
        private final String value;

        public FaceMap(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
