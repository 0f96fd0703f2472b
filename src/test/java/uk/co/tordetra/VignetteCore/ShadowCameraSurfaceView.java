/*
 * Gives each SurfaceView under test one fake holder whose getSurface always returns the same
 * Surface object. Both getHolder and getFakeSurfaceHolder return that holder, so the code under
 * test and the test see one object.
 */
package uk.co.tordetra.VignetteCore;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/** Test shadow: the host's fake surface holder, but with a surface, as a device's holder has once the surface exists. */
@Implements(SurfaceView.class)
public class ShadowCameraSurfaceView extends ShadowSurfaceView {
	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		private final Surface surface = new Surface();

		@Override
		public Surface getSurface() {
			return surface;
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder() {
		return holder;
	}
}
