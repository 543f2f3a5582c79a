/*
 * Shrinks a bitmap to fit a bounding box while keeping its shape, and never enlarges it.
 */
package com.ralbemex.util;

import android.graphics.Bitmap;

public class BitmapUtil {

    /** Scales the bitmap down to fit maxW x maxH, keeping its aspect; a bitmap that fits is returned as is. */
    public static Bitmap scaleBitmap(Bitmap bitmap, float maxW, float maxH) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The smaller ratio bounds both sides: 4000x3000 into 1000x1000 gives scale 0.25 and a
        // 1000x750 result.
        float scale = Math.min(maxW / w, maxH / h);
        if (scale >= 1f) {
            return bitmap;
        }
        // Math.max(1, ...) keeps a very thin bitmap from rounding to a zero side, which
        // createScaledBitmap rejects; true turns on filtering for smoother scaling.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
                Math.max(1, Math.round(h * scale)), true);
    }
}
