package android.uudom.media;

import android.goscam.media.VideoRender;
import android.opengl.Matrix;

/**
 * A drawn shape: size, position, rotation, colour or texture, flip and mirror, and the user's zoom
 * and pan. Zoom and pan keep VideoRender's rules: the offsets are fractions of the size, held
 * within +-(zoom - 1) / 2, and each step moves a quarter of that range.
 */
final class Sprite {
    /**
     * Texture matrix for draw: textures are sampled unchanged.
     */
    private static final float[] IDENTITY = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY, 0);
    }

    private final Geometry geometry;
    /**
     * Used only for zoom and pan bookkeeping; its size arguments are zero.
     */
    private final VideoRender zoomPan = new VideoRender(0, 0);
    private final float[] color = {1f, 1f, 1f, 1f};
    private final float[] modelMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    private int textureId;
    private float angle;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float posX;
    private float posY;
    private boolean flipped;
    private boolean mirrored;

    Sprite(Geometry geometry) {
        this.geometry = geometry;
    }

    void setRotation(float angle) {
        // Kept within (-360, 360) and keeps its sign: -450 gives -90.
        this.angle = angle % 360f;
    }

    void setColor(float red, float green, float blue) {
        setColor(red, green, blue, 1f);
    }

    void setColor(float red, float green, float blue, float alpha) {
        color[0] = red;
        color[1] = green;
        color[2] = blue;
        color[3] = alpha;
    }

    /** Size in the projection's units (the view's pixels). */
    void setScale(float width, float height) {
        scaleX = width;
        scaleY = height;
    }

    void setPosition(float x, float y) {
        posX = x;
        posY = y;
    }

    void setTexture(int textureId) {
        this.textureId = textureId;
    }

    void toggleViewPortFlip() {
        flipped = !flipped;
    }

    void toggleViewPortMirror() {
        mirrored = !mirrored;
    }

    /** The user's zoom, 1 = fitted; the pan offset is brought back inside the new range. */
    void setTouchScale(float scale) {
        zoomPan.setScale(scale);
        // Setting the same offset again clamps it to the new range: from zoom 3 down to 1, an
        // offset of 1 becomes 0.
        zoomPan.setTranslateXY(zoomPan.getTransX(), zoomPan.getTransY());
    }

    /** Pan offsets as fractions of the size, x to the right and y downwards on the screen. */
    boolean setTranslateXY(float x, float y) {
        zoomPan.setTranslateXY(x, y);
        // Always true; VideoRender holds the offsets within range.
        return true;
    }

    boolean transLeft() {
        return zoomPan.transLeft();
    }

    boolean transRight() {
        return zoomPan.transRight();
    }

    boolean transUp() {
        return zoomPan.transUp();
    }

    boolean transDown() {
        return zoomPan.transDown();
    }

    void draw(GLProgram program, float[] projection) {
        float zoom = zoomPan.getScale();
        // Translate, rotate, then scale: the vertices are sized first, turned about their centre,
        // then moved.
        Matrix.setIdentityM(modelMatrix, 0);
        // Pan scales with size: an offset of 0.5 on a 1280-wide sprite moves it 640 units. y is
        // subtracted because the offset grows downwards.
        Matrix.translateM(modelMatrix, 0, posX + zoomPan.getTransX() * scaleX, posY - zoomPan.getTransY() * scaleY, 0f);
        if (angle != 0f) {
            Matrix.rotateM(modelMatrix, 0, angle, 0f, 0f, 1f);
        }
        // A negative scale mirrors or flips; zoom grows the shape about its centre.
        Matrix.scaleM(modelMatrix, 0, scaleX * zoom * (mirrored ? -1f : 1f), scaleY * zoom * (flipped ? -1f : 1f), 1f);
        // The projection is applied after the model matrix.
        Matrix.multiplyMM(mvpMatrix, 0, projection, 0, modelMatrix, 0);
        program.draw(mvpMatrix, geometry, color, textureId, IDENTITY);
    }

    /** The texture belongs to its creator; the sprite only forgets it. */
    void release() {
        textureId = 0;
    }
}
