package hsl.p2pipcam.activity;

/**
 * Held by BridgeService for a camera's status; nothing sets one.
 */
public interface StatusCallback {
}
