/*
 * Stand-in for the cocos2d-x engine's GL surface view. It has no renderer, so no GL thread is ever
 * started, and pausing or resuming it does nothing.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}
}
