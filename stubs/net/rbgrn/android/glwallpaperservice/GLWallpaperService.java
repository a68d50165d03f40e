/*
 * Stand-in for the outside GLWallpaperService library, which no registry here serves. It holds
 * only what LiveTunnel calls. OpenGL (EGL and a GPU) is a renderer that these machines lack, so
 * the engine hands its renderer a GL10 that does nothing, and drives it on the main looper as the
 * library drives it on its GL thread.
 */
package net.rbgrn.android.glwallpaperservice;

import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GLWallpaperService extends WallpaperService {
	private static final GL10 NO_GL = (GL10) Proxy.newProxyInstance(
			GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> null);

	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);

		void onSurfaceChanged(GL10 gl, int width, int height);

		void onDrawFrame(GL10 gl);
	}

	public class GLEngine extends Engine {
		public static final int RENDERMODE_CONTINUOUSLY = 1;

		private final Handler handler = new Handler(Looper.getMainLooper());
		private Renderer renderer;
		private int renderMode = RENDERMODE_CONTINUOUSLY;
		private boolean surface, visible, created, sized;
		private int width, height;

		private final Runnable frame = new Runnable() {
			public void run() {
				renderer.onDrawFrame(NO_GL);
				if (renderMode == RENDERMODE_CONTINUOUSLY)
					handler.postDelayed(this, 16);
			}
		};

		public void setRenderer(Renderer renderer) {
			this.renderer = renderer;
		}

		public void setRenderMode(int renderMode) {
			this.renderMode = renderMode;
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			surface = true;
			update();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			this.width = width;
			this.height = height;
			sized = false;
			update();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			surface = false;
			update();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			this.visible = visible;
			update();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			surface = false;
			update();
		}

		/** Creates the GL surface when shown and drops it when hidden, then draws or stops. */
		private void update() {
			handler.removeCallbacks(frame);
			if (renderer == null || !surface || !visible) {
				created = false;
				return;
			}
			if (!created) {
				// The renderer gets a null EGLConfig and a GL10 that ignores every call, where the
				// library passes the chosen config and a live context.
				renderer.onSurfaceCreated(NO_GL, null);
				created = true;
				sized = false;
			}
			if (!sized) {
				renderer.onSurfaceChanged(NO_GL, width, height);
				sized = true;
			}
			handler.post(frame);
		}
	}
}
