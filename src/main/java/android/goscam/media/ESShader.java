package android.goscam.media;

import android.opengl.GLES20;
import android.util.Log;

/**
 * OGL shader (stand-alone)
 */
public class ESShader {
    /**
     * Returns a compiled shader handle, or 0 if creation or compilation fails; a failed shader is
     * deleted and its log written out.
     */
    public static int loadShader(int type, String shaderSrc)
    {
        int [] compiled = new int[1];
        int shader;

        // Create the shader object, and then using glShaderSource shader filled with source code string.
        shader = GLES20.glCreateShader(type);
        if (shader == 0)
            return 0;

        // Load the shader source code into the shader object
        GLES20.glShaderSource(shader, shaderSrc);

        // Compile shader
        GLES20.glCompileShader(shader);

        // Check the compilation status
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A nonzero GL_COMPILE_STATUS means success.
        if (compiled[0] != 0)
            return shader;

        Log.e("ESShader", GLES20.glGetShaderInfoLog(shader));
        GLES20.glDeleteShader(shader);
        return 0;
    }

    // Builds a program from vertex and fragment shader sources; returns 0 on failure
    public static int loadProgram(String vertShaderSrc, String fragShaderSrc)
    {
        int vertexShader;
        int fragmentShader;
        int programObject;
        int [] linked = new int[1];

        // Loading vertex shader
        vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertShaderSrc);
        if (vertexShader == 0)
            return 0;

        // Load the fragment shader
        fragmentShader = loadShader (GLES20.GL_FRAGMENT_SHADER, fragShaderSrc);
        // The vertex shader is deleted here so it does not leak when the fragment shader fails.
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }

        // Create the program object
        programObject = GLES20.glCreateProgram();
        // Both shaders stay allocated on this path.
        if (programObject == 0)
            return 0;

        // Both shaders must be attached before linking.
        GLES20.glAttachShader(programObject, vertexShader);
        GLES20.glAttachShader(programObject, fragmentShader);

        // Link the program
        GLES20.glLinkProgram(programObject);

        // Check the link status
        GLES20.glGetProgramiv(programObject, GLES20.GL_LINK_STATUS, linked, 0);

        if (linked[0] == 0)
        {
            Log.e("ESShader", "Error linking program:");
            Log.e("ESShader", GLES20.glGetProgramInfoLog(programObject));
            // Deleting the program leaves the attached shaders alive on this path.
            GLES20.glDeleteProgram(programObject);
            return 0;
        }

        // The shaders are no longer needed once the program is linked
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        return programObject;
    }
}
