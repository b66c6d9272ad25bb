package hsl.p2pipcam.activity;

/**
 * Held by BridgeService for the SDK's other calls; nothing sets one.
 */
public interface BridgeCallback {
}
