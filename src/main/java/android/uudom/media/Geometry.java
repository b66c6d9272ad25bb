/*
 * Gives shapes their vertex and texture coordinates as direct float buffers that GL can read,
 * built once for each gen call; Sprite and TextureBlitter draw with what gen returns.
 */
package android.uudom.media;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Vertex and texture coordinates of a shape, centred on the origin with side 1, as a triangle
 * strip.
 */
final class Geometry {
    static final int COORDS_PER_VERTEX = 2;
    private static final float[] RECTANGLE_COORDS = {
            -0.5f, -0.5f,
            0.5f, -0.5f,
            -0.5f, 0.5f,
            0.5f, 0.5f,
    };
    private static final float[] RECTANGLE_TEX_COORDS = {
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f,
    };

    final FloatBuffer vertices;
    final FloatBuffer texCoords;
    final int vertexCount;

    private Geometry(float[] coords, float[] texCoords) {
        vertices = toBuffer(coords);
        this.texCoords = toBuffer(texCoords);
        // Two floats a vertex, so the rectangle's 8 coordinates give the 4 vertices a strip draw
        // needs.
        vertexCount = coords.length / COORDS_PER_VERTEX;
    }

    static Geometry gen(GeometryShape shape) {
        switch (shape) {
            case RECTANGLE:
            default:
                return new Geometry(RECTANGLE_COORDS, RECTANGLE_TEX_COORDS);
        }
    }

    private static FloatBuffer toBuffer(float[] values) {
        // Four bytes a float, in a direct buffer of the platform's byte order as GL expects: 8
        // floats take 32 bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
