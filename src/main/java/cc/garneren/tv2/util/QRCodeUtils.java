/*
 * Builds QR code bitmaps with ZXing and prepares the text that goes into them.
 */
package cc.garneren.tv2.util;

import android.graphics.Bitmap;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码工具
 */
public class QRCodeUtils {

    /**
     * 生成480x480的二维码，失败返回null
     */
    public static Bitmap createImage480(String text) {
        try {
            // Asking for 480x480 makes ZXing scale the code to fill that size, so the matrix and
            // the pixel array below both have 480 * 480 = 230400 entries.
            int size = 480;
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // A margin of 1 module leaves a thin quiet zone, smaller than ZXing's default.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Pixels are stored row by row: the module at x = 10, y = 2 goes to index 2 *
                    // 480 + 10 = 970. Set modules become opaque black and all others opaque white.
                    pixels[y * size + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return bitmap;
        } catch (Exception e) {
            // Any encoding failure, including a WriterException for text too long to fit in a QR
            // code, ends in null.
            return null;
        }
    }

    /**
     * 二维码数据编码（手机端按Base64解出UTF-8文本）
     */
    public static String encryptData(String data) {
        // NO_WRAP keeps the output on a single line, without the line breaks that Base64.DEFAULT
        // inserts every 76 characters.
        return Base64.encodeToString(data.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
