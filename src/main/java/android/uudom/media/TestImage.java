package android.uudom.media;

/**
 * Sizes of the placeholder textures, with 3 bytes (RGB) a pixel.
 */
enum TestImage {
    /**
     * 1280x720 at 3 bytes a pixel needs a 2,764,800-byte buffer.
     */
    EMPTY_720P_RGB(1280, 720);

    final int width;
    final int height;

    TestImage(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
