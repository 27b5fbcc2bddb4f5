// Stand-in for the phone's GPU under Robolectric (shadow of android.opengl.GLES20): every native
// not here does nothing; these hand out fresh ids, report shaders compiled and programs
// linked, and name the version (no extensions).
package com.belrobex.device;

import android.opengl.GLES20;
import java.nio.IntBuffer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLES20.class)
public class DeviceGLES20 {
    private static int ids;

    private static void gen(int n, int[] out, int offset) {
        for (int i = 0; i < n; i++) out[offset + i] = ++ids;
    }

    @Implementation protected static int glCreateShader(int type) { return ++ids; }
    @Implementation protected static int glCreateProgram() { return ++ids; }
    @Implementation protected static void glGenTextures(int n, int[] out, int offset) { gen(n, out, offset); }
    @Implementation protected static void glGenBuffers(int n, int[] out, int offset) { gen(n, out, offset); }
    @Implementation protected static void glGenFramebuffers(int n, int[] out, int offset) { gen(n, out, offset); }
    @Implementation protected static void glGenRenderbuffers(int n, int[] out, int offset) { gen(n, out, offset); }
    @Implementation protected static String glGetString(int name) { return "OpenGL ES 2.0"; }
    @Implementation protected static int glCheckFramebufferStatus(int target) { return GLES20.GL_FRAMEBUFFER_COMPLETE; }

    @Implementation
    protected static void glGetShaderiv(int shader, int name, IntBuffer out) {
        out.put(out.position(), name == GLES20.GL_COMPILE_STATUS ? 1 : 0);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int name, IntBuffer out) {
        out.put(out.position(), name == GLES20.GL_LINK_STATUS ? 1 : 0);
    }
}
