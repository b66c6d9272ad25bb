/*
 * Turns a Base64 image string, which may carry a data-URI header, into an Android Bitmap. It
 * returns null for empty input, for Base64 that fails to decode, or for bytes that are not an
 * image.
 */
package com.obvetec.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.obvetec.scsdk.util.AppLog;

public class CaptchaBitmapDecoder {

    public static Bitmap decodeBase64Bitmap(String encodedImage) {
        if (TextUtils.isEmpty(encodedImage)) {
            return null;
        }

        Bitmap result = null;
        // Everything up to the first comma is dropped, so "data:image/png;base64,XYZ" becomes
        // "XYZ". With no comma, indexOf gives -1 and the whole string is kept.
        String base64Image = encodedImage.substring(encodedImage.indexOf(",") + 1);
        try {
            byte[] decodeString = Base64.decode(base64Image, Base64.DEFAULT);
            if (decodeString == null || decodeString.length <= 0) {
                return null;
            }
            result = BitmapFactory.decodeByteArray(decodeString, 0, decodeString.length);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logErrorWithThrowable("PicUtil", "getCaptchaBitmapFromBase64 exception", e);
            result = null;
        }
        return result;
    }
}
