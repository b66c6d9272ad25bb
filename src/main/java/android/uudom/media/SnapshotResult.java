package android.uudom.media;

import java.io.File;

/**
 * What a snapshot program reports: the picture's file, and whether it is the last scene.
 */
final class SnapshotResult {
    File file;
    boolean lastSence;
}
