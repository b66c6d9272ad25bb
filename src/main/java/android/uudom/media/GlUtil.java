package android.uudom.media;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

import logging.AppLog;

/**
 * GL helpers of the render thread: error logging, texture creation and upload.
 */
final class GlUtil {
    /**
     * Reads one queued error flag per call and only logs it, so drawing goes on.
     */
    static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            AppLog.error(op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    /** A texture of the given target (GL_TEXTURE_2D or the external OES one), linear, clamped. */
    static int createTexture(int target) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // The parameters below apply to the bound texture, so binding comes first.
        GLES20.glBindTexture(target, textures[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("createTexture");
        return textures[0];
    }

    /** Uploads tightly packed pixels (rows of width * 3 bytes for GL_RGB) into a 2D texture. */
    static void updateImageTexture(int texture, ByteBuffer pixels, int width, int height, int format) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Rows of width * 3 bytes need not be multiples of 4; for example, width 1278 gives
        // 3834-byte rows. Alignment 1 reads them without padding.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format,
                GLES20.GL_UNSIGNED_BYTE, pixels);
        checkGlError("updateImageTexture");
    }
}
