package android.uudom.media;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL window surface on a Surface: the SurfaceView's, or an encoder's input (which it then owns
 * and releases).
 */
final class EglWindowSurface {
    private final EglCore eglCore;
    private EGLSurface eglSurface;
    private Surface surface;
    private final boolean releaseSurface;

    EglWindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        this.eglCore = eglCore;
        this.surface = surface;
        this.releaseSurface = releaseSurface;
        eglSurface = eglCore.createWindowSurface(surface);
    }

    void makeCurrent() {
        eglCore.makeCurrent(eglSurface, eglSurface);
    }

    /** Draws into this surface while reading (glBlitFramebuffer) from the other. */
    void makeCurrentReadFrom(EglWindowSurface read) {
        eglCore.makeCurrent(eglSurface, read.eglSurface);
    }

    boolean swapBuffers() {
        return eglCore.swapBuffers(eglSurface);
    }

    void setPresentationTime(long nsecs) {
        eglCore.setPresentationTime(eglSurface, nsecs);
    }

    int getWidth() {
        return eglCore.querySurface(eglSurface, EGL14.EGL_WIDTH);
    }

    int getHeight() {
        return eglCore.querySurface(eglSurface, EGL14.EGL_HEIGHT);
    }

    void release() {
        eglCore.releaseSurface(eglSurface);
        eglSurface = EGL14.EGL_NO_SURFACE;
        if (releaseSurface && surface != null) {
            surface.release();
        }
        surface = null;
    }
}
