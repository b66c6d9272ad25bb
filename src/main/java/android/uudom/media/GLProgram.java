package android.uudom.media;

import android.goscam.media.ESShader;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

/**
 * A shader program of the given ProgramType. TEXTURE_H264 also owns an external (OES) texture with
 * its SurfaceTexture and Surface: the hardware decoder renders into getSurface(), and each draw
 * latches the newest decoded picture.
 */
final class GLProgram {
    /** Told about snapshots of a program made with the snapshot flag. */
    interface SnapshotCallback {
        void onSnapshotPrepared(SnapshotResult result);

        void onSnapshotDone(SnapshotResult result);
    }

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";
    private static final String FRAGMENT_SHADER_2D =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";
    private static final String FRAGMENT_SHADER_EXT =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";
    private static final String FRAGMENT_SHADER_FLAT =
            "precision mediump float;\n" +
            "uniform vec4 uColor;\n" +
            "void main() {\n" +
            "    gl_FragColor = uColor;\n" +
            "}\n";

    private final ProgramType type;
    private int program;
    private final int mvpMatrixLoc;
    private final int texMatrixLoc;
    private final int colorLoc;
    private final int positionLoc;
    private final int textureCoordLoc;
    private int externalTexture;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private final float[] externalTexMatrix = new float[16];

    GLProgram(ProgramType type) {
        this(type, false);
    }

    GLProgram(ProgramType type, boolean snapshot) {
        this.type = type;
        String fragment = type == ProgramType.TEXTURE_H264 ? FRAGMENT_SHADER_EXT
                : type == ProgramType.TEXTURE_FLATSHADED ? FRAGMENT_SHADER_FLAT : FRAGMENT_SHADER_2D;
        program = ESShader.loadProgram(VERTEX_SHADER, fragment);
        mvpMatrixLoc = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        texMatrixLoc = GLES20.glGetUniformLocation(program, "uTexMatrix");
        colorLoc = GLES20.glGetUniformLocation(program, "uColor");
        positionLoc = GLES20.glGetAttribLocation(program, "aPosition");
        textureCoordLoc = GLES20.glGetAttribLocation(program, "aTextureCoord");
        if (type == ProgramType.TEXTURE_H264) {
            externalTexture = GlUtil.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            surfaceTexture = new SurfaceTexture(externalTexture);
            surface = new Surface(surfaceTexture);
        }
    }

    /** Where the hardware decoder renders; null unless TEXTURE_H264. */
    Surface getSurface() {
        return surface;
    }

    /**
     * Kept, like the snapshot flag, for the render thread's program selector; a program takes no
     * snapshots, so the callback is not kept and never called.
     */
    void setSnapshotCallback(SnapshotCallback callback) {
    }

    /**
     * Draws the geometry as a triangle strip. A texture program samples textureId through
     * texMatrix (TEXTURE_H264: its own texture and the SurfaceTexture's matrix); a flat one fills
     * with color.
     */
    void draw(float[] mvpMatrix, Geometry geometry, float[] color, int textureId, float[] texMatrix) {
        GLES20.glUseProgram(program);
        int target = GLES20.GL_TEXTURE_2D;
        if (type == ProgramType.TEXTURE_H264) {
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(externalTexMatrix);
            texMatrix = externalTexMatrix;
            textureId = externalTexture;
            target = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        }
        if (type != ProgramType.TEXTURE_FLATSHADED) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(target, textureId);
            GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, texMatrix, 0);
        } else {
            GLES20.glUniform4fv(colorLoc, 1, color, 0);
        }
        GLES20.glUniformMatrix4fv(mvpMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glVertexAttribPointer(positionLoc, Geometry.COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, 0, geometry.vertices);
        if (textureCoordLoc >= 0) {
            GLES20.glEnableVertexAttribArray(textureCoordLoc);
            GLES20.glVertexAttribPointer(textureCoordLoc, 2, GLES20.GL_FLOAT, false, 0, geometry.texCoords);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, geometry.vertexCount);
        GLES20.glDisableVertexAttribArray(positionLoc);
        if (textureCoordLoc >= 0) {
            GLES20.glDisableVertexAttribArray(textureCoordLoc);
        }
        GLES20.glBindTexture(target, 0);
        GLES20.glUseProgram(0);
        GlUtil.checkGlError("draw " + type);
    }

    void release() {
        GLES20.glDeleteProgram(program);
        program = -1;
        if (surface != null) {
            surface.release();
            surfaceTexture.release();
            GLES20.glDeleteTextures(1, new int[]{externalTexture}, 0);
            surface = null;
            surfaceTexture = null;
        }
    }
}
