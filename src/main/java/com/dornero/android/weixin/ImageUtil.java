/*
 * Helpers for WeChat sharing: they turn any Drawable into PNG bytes and turn bytes into Base64
 * text.
 */
package com.dornero.android.weixin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

final class ImageUtil {
    /** The drawable as PNG bytes. */
    static byte[] drawableToBytes(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Drawables with no intrinsic size report -1, so each side is clamped to at least 1
            // pixel, because createBitmap rejects a zero size.
            bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(new Canvas(bitmap));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Base64 text of the bytes, on one line when noWrap. */
    static String encodeBytes(byte[] bytes, boolean noWrap) {
        // DEFAULT breaks the output into lines of 76 characters, and NO_WRAP keeps it on one line.
        return Base64.encodeToString(bytes, noWrap ? Base64.NO_WRAP : Base64.DEFAULT);
    }
}
