// Stand-in for uuzuche lib_zxing (cn.yipianfengye.android:zxing-library), which is not served on Maven
// Central (jcenter only): only createImage, drawn with com.google.zxing core.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Gets a UTF-8, one-module-margin bit matrix from ZXing's QRCodeWriter, copies it pixel by pixel
 * into an ARGB_8888 bitmap, draws any logo through a Canvas, and returns null on a
 * WriterException.
 */
public class CodeUtils {

    // 生成二维码（黑码白底）；logo 不为空时缩放到约 1/5 画在中间
    public static Bitmap createImage(String text, int w, int h, Bitmap logo) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hints);
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            if (logo != null) {
                float scale = Math.min(w / 5f / logo.getWidth(), h / 5f / logo.getHeight());
                int logoW = Math.round(logo.getWidth() * scale);
                int logoH = Math.round(logo.getHeight() * scale);
                int left = (w - logoW) / 2;
                int top = (h - logoH) / 2;
                new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + logoW, top + logoH), null);
            }
            return bitmap;
        } catch (WriterException e) {
            return null;
        }
    }
}
