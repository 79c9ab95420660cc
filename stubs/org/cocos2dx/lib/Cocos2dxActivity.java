/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity: the engine itself (renderer, game loop) is
 * not part of this project. Its onCreate puts one Cocos2dxGLSurfaceView into a container as the
 * content view, where MainActivity finds it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.addView(new Cocos2dxGLSurfaceView(this));
		setContentView(frameLayout);
	}
}
