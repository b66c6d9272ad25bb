package android.uudom.media;

/**
 * The shapes Geometry makes.
 */
enum GeometryShape {
    /**
     * Geometry.gen falls back to the rectangle for every shape.
     */
    RECTANGLE
}
