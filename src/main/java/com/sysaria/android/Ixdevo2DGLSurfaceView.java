package com.sysaria.android;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The GL surface that the game's view draws on.
 */
public class Ixdevo2DGLSurfaceView extends GLSurfaceView {
    /**
     * Adds nothing to GLSurfaceView.Renderer; it gives the type a name in this package.
     */
    public interface Renderer extends GLSurfaceView.Renderer {
    }

    public Ixdevo2DGLSurfaceView(Context context) {
        super(context);
    }
}
