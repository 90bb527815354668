/*
 * Reads a whole file from the APK assets into a String, decoded as UTF-8.
 */
package cc.garneren.tv2.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * assets 读取
 */
public class AssetsHelper {

    /**
     * 读取asset文本，失败返回null
     */
    public static String readFile(Context context, String name) {
        try {
            InputStream in = context.getAssets().open(name);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Copies in 4096-byte chunks until read returns -1, so files of any size are read
                // completely.
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                // The finally block closes the stream after success and after read errors alike.
                // An IOException from open, read or close leads to the null result.
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
