package android.uudom.media;

import android.opengl.Matrix;

/**
 * Draws a whole texture over the whole current viewport (the FBO record method).
 */
final class TextureBlitter {
    private static final float[] FULL_VIEWPORT = new float[16];

    static {
        Matrix.setIdentityM(FULL_VIEWPORT, 0);
        // The rectangle's side is 1; doubling it covers clip space from -1 to 1, which is the
        // whole viewport.
        Matrix.scaleM(FULL_VIEWPORT, 0, 2f, 2f, 1f);
    }

    private final Geometry rectangle = Geometry.gen(GeometryShape.RECTANGLE);
    private GLProgram program;

    TextureBlitter(GLProgram program) {
        this.program = program;
    }

    void drawFrame(int textureId, float[] texMatrix) {
        program.draw(FULL_VIEWPORT, rectangle, null, textureId, texMatrix);
    }

    /** Drops the program without deleting it; the render thread only ever passes false. */
    void release(boolean doEglCleanup) {
        program = null;
    }
}
