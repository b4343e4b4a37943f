package com.teldatix.guardiancloud.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoticons in chat text: codes such as "[微笑]" are shown as their pictures. The table is the asset
 * "emoji" (FileUtils.getEmojiFile), one emoticon a line: "<drawable name>,<code>".
 */
public class FaceConversionUtil {
    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");
    /** The side of an emoticon in the text, in dp. */
    private static final int FACE_DP = 20;
    private static final FaceConversionUtil INSTANCE = new FaceConversionUtil();

    /** Code → drawable resource id; null until the table is read. */
    private Map<String, Integer> faces;

    public static FaceConversionUtil getInstace() {
        return INSTANCE;
    }

    /** Reads the emoticon table (once); lines naming no drawable of the app are skipped. */
    public synchronized void getFileText(Context context) {
        if (faces != null) {
            return;
        }
        Map<String, Integer> table = new HashMap<>();
        List<String> lines = FileUtils.getEmojiFile(context);
        if (lines != null) {
            for (String line : lines) {
                int comma = line.indexOf(',');
                if (comma <= 0) {
                    continue;
                }
                int id = context.getResources().getIdentifier(line.substring(0, comma).trim(), "drawable",
                        context.getPackageName());
                if (id != 0) {
                    table.put(line.substring(comma + 1).trim(), id);
                }
            }
        }
        faces = table;
    }

    /** The text with each known emoticon code shown as its picture. */
    public SpannableString getExpressionString(Context context, String text) {
        getFileText(context.getApplicationContext());
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        int size = (int) (FACE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        Matcher matcher = CODE.matcher(spannable);
        while (matcher.find()) {
            Integer id = faces.get(matcher.group());
            if (id == null) {
                continue;
            }
            Drawable face = ContextCompat.getDrawable(context, id);
            face.setBounds(0, 0, size, size);
            spannable.setSpan(new ImageSpan(face, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
