/*
 * Loads the emoji asset as UTF-8 text and returns its lines in order as a list; any I/O failure,
 * including a missing asset, prints the trace and returns null instead of a list.
 */
package com.teldatix.guardiancloud.chat;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件工具类
 */
public class FileUtils {

    /***  获取assets里表情的名称 */
    public static List<String> getEmojiFile(Context context) {
        try {
            List<String> list = new ArrayList<>();
            try (InputStream in = context.getResources().getAssets().open("emoji");
                 BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
                String str = null;
                // readLine strips line terminators, and blank lines still become empty entries.
                while ((str = br.readLine()) != null) {
                    list.add(str);
                }
                return list;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
