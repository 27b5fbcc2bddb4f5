// Stand-in for the phone's GL thread under Robolectric (shadow of android.opengl.GLSurfaceView):
// frames run on the main looper, every 16 ms while rendering continuously.
package com.belrobex.device;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class DeviceGLSurfaceView extends ShadowSurfaceView {
    /** GL10 whose glGetString answers "OpenGL ES 2.0"; every other call does nothing. */
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (p, m, a) -> m.getReturnType() == String.class ? "OpenGL ES 2.0" : null);

    @RealObject private GLSurfaceView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = this::frame;
    private GLSurfaceView.Renderer renderer;
    private int mode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean running, posted, created;

    @Implementation protected void setRenderer(GLSurfaceView.Renderer renderer) { this.renderer = renderer; }
    @Implementation protected int getRenderMode() { return mode; }
    /** The next frame comes at the display's pace: scene2d asks for one on every frame. */
    @Implementation protected void requestRender() { post(16); }
    @Implementation protected void onPause() { running = false; }
    /** Runs at once: the GL thread is the main thread (AndroidGraphics.pause() waits for it). */
    @Implementation protected void queueEvent(Runnable r) { r.run(); }

    @Implementation
    protected void setRenderMode(int mode) {
        this.mode = mode;
        requestRender();
    }

    @Implementation
    protected void onResume() {
        running = true;
        requestRender();
    }

    private void post(long delay) {
        if (!posted) handler.postDelayed(frame, delay);
        posted = true;
    }

    private void frame() {
        posted = false;
        if (!running || renderer == null) return;
        if (!view.isAttachedToWindow() || view.getWidth() == 0) {
            post(16);
            return;
        }
        if (!created) {
            created = true;
            renderer.onSurfaceCreated(GL, null);
            renderer.onSurfaceChanged(GL, view.getWidth(), view.getHeight());
        }
        renderer.onDrawFrame(GL);
        if (mode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) post(16);
    }
}
