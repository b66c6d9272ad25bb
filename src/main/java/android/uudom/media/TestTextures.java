package android.uudom.media;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * Placeholder textures: the soft-decoded picture's texture starts black until the first frame.
 */
final class TestTextures {
    static int createTestTexture(TestImage image) {
        int texture = GlUtil.createTexture(GLES20.GL_TEXTURE_2D);
        // A new direct buffer holds zeros, so the texture starts black.
        GlUtil.updateImageTexture(texture, ByteBuffer.allocateDirect(image.width * image.height * 3),
                image.width, image.height, GLES20.GL_RGB);
        return texture;
    }
}
