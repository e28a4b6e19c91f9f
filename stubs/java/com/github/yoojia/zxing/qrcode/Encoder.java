// Stand-in for the yoojia QR code library (com.github.yoojia.zxing.qrcode): draws a QR code bitmap
// with the served com.google.zxing:core.
package com.github.yoojia.zxing.qrcode;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class Encoder {
    private final int backgroundColor;
    private final int codeColor;
    private final int padding;
    private final int width;
    private final int height;

    private Encoder(Builder b) {
        backgroundColor = b.backgroundColor;
        codeColor = b.codeColor;
        padding = b.padding;
        width = b.width;
        height = b.height;
    }

    /** The QR code of the text as a width x height bitmap; null if it cannot be encoded. */
    public Bitmap encode(String content) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, padding);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? codeColor : backgroundColor;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            Log.e("Encoder", "encode failed", e);
            return null;
        }
    }

    public static class Builder {
        private int backgroundColor = 0xFFFFFFFF;
        private int codeColor = 0xFF000000;
        private int padding = 0;
        private int width = 256;
        private int height = 256;

        public Builder setBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder setCodeColor(int color) {
            codeColor = color;
            return this;
        }

        /** The quiet zone around the code, in modules. */
        public Builder setOutputBitmapPadding(int padding) {
            this.padding = padding;
            return this;
        }

        public Builder setOutputBitmapWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setOutputBitmapHeight(int height) {
            this.height = height;
            return this;
        }

        public Encoder build() {
            return new Encoder(this);
        }
    }
}
