/*
 * Runs a live wallpaper that draws a textured 3D tunnel with OpenGL ES. Each TunnelEngine reads
 * the saved settings into the service's fields, builds the shared Tunnel3D from them, and keeps it
 * current as settings change. Its orientation listener steers the tunnel when the speed setting is
 * 4. TunnelRenderer loads the chosen skin into one texture when its surface is created. On each
 * frame while its created flag is set, it applies a perspective projection, draws the tunnel and
 * advances it one step, and the engine clears that flag through release when it is destroyed.
 */
package com.melrivik.tunnelfree;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class LiveTunnel extends GLWallpaperService {
	// 设置文件
	public static final String SHARED_PREFS_NAME = "TunnelSettings";

	/**
	 * Held by the service rather than by an engine, so the engine writes it, the renderer draws it
	 * and the sensor listener steers it; a change of ring count or depth replaces the whole
	 * object.
	 */
	public Tunnel3D tunnel;
	/**
	 * The defaults of 20 and 40 match the defaults used when the settings are absent, and the
	 * engine constructor overwrites both from the saved settings.
	 */
	public int tunnelrev = 20;
	public int tunneldepth = 40;
	/**
	 * Values 0 to 12 pick a built-in skin and 13 or above uses the image file in userSkin; the
	 * default matches the "8" read when no texture is saved.
	 */
	public int skinType = 8;
	/**
	 * Speed level from settings; level 4 hands direction and speed to the orientation sensor.
	 */
	public int tSpeed = 1;
	/**
	 * File path of the user's image, decoded only when skinType is 13 or more.
	 */
	public String userSkin = "";

	/**
	 * Set by the engine constructor and used again in onDestroy to unregister the listener.
	 */
	private SensorManager mSensorManager;
	private SharedPreferences mPrefs;

	public LiveTunnel() {
		// 构造函数
		Log.v("LiveTunne", "===================> LiveTunnel.LiveTunnel()");
	}

	@Override
	public WallpaperService.Engine onCreateEngine() {
		Log.v("LiveTunne", "===================> LiveTunnel.onCreateEngine()");
		// Each call creates a fresh engine with its own renderer.
		return new TunnelEngine();
	}

	class TunnelEngine extends GLEngine implements
			SharedPreferences.OnSharedPreferenceChangeListener {
		float lastX;
		float lastY;
		TunnelRenderer renderer;

		public TunnelEngine() {
			// 构造函数
			super();
			Log.v("LiveTunne",
					"===================> TunnelEngine.TunnelEngine()");

			// handle prefs, other initialization
			renderer = new TunnelRenderer();
			mPrefs = LiveTunnel.this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			// Replaying each key loads the saved values into the fields; while tunnel is still
			// null, the speed and size branches only store numbers until the tunnel is built
			// below.
			onSharedPreferenceChanged(mPrefs, "texture");
			onSharedPreferenceChanged(mPrefs, "speed");
			onSharedPreferenceChanged(mPrefs, "ownimg");
			onSharedPreferenceChanged(mPrefs, "tunnelrev");
			onSharedPreferenceChanged(mPrefs, "tunneldepth");

			// Built after the replay so it starts with the saved size, with direction 1 and the
			// speed derived from tSpeed.
			tunnel = new Tunnel3D(tunnelrev, tunneldepth);
			tunnel.setDirectionSpeed(1, tunnel.getActualSpeed(tSpeed));
			setRenderer(renderer);
			// Continuous mode keeps calling onDrawFrame, and each call advances the tunnel, which
			// is what animates it.
			setRenderMode(RENDERMODE_CONTINUOUSLY);

			// 方向传感器
			mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			// The listener receives every orientation update and checks the speed level itself
			// before acting.
			mSensorManager.registerListener(mListener,
					SensorManager.SENSOR_ORIENTATION,
					SensorManager.SENSOR_DELAY_GAME);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			// 开始创建
			super.onCreate(surfaceHolder);
			Log.v("LiveTunne",
					"===================> TunnelEngine.onCreate()");
		}

		@Override
		public void onDestroy() {
			// 开始销毁
			super.onDestroy();
			Log.v("LiveTunne",
					"===================> TunnelEngine.onDestroy()");
			// Stop sensor and settings callbacks once the engine is gone.
			mSensorManager.unregisterListener(mListener);
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
			// release clears the created flag so any later onDrawFrame returns before drawing; the
			// renderer is then dropped.
			if (renderer != null) {
				renderer.release();
			}
			renderer = null;
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			// 设置参数有变化
			Log.v("LiveTunne",
					"===================> TunnelEngine.onSharedPreferenceChanged():"
							+ key + "=" + prefs.getString(key, ""));
			if (prefs != null) {
				if (key.equals("texture")) {
					String s = prefs.getString("texture", "8");
					if (s != null)
						skinType = Integer.parseInt(s);
				} else if (key.equals("speed")) {
					String s = prefs.getString("speed", "1");
					if (s != null) {
						tSpeed = Integer.parseInt(s);
						// Only the running tunnel's speed changes here, and its direction is set
						// back to 1.
						if (tunnel != null)
							tunnel.setDirectionSpeed(1,
									tunnel.getActualSpeed(tSpeed));
					}
				} else if (key.equals("tunnelrev")) {
					String s = prefs.getString("tunnelrev", "20");
					if (s != null) {
						// A value that fails to parse is swallowed before any rebuild, leaving
						// tunnelrev and the tunnel unchanged.
						try {
							tunnelrev = Integer.parseInt(s);
							// Rebuilds with the current depth, passing 1 and the current derived
							// speed, the same pair given to setDirectionSpeed elsewhere.
							if (tunnel != null)
								tunnel = new Tunnel3D(tunnelrev, tunneldepth,
										1, tunnel.getActualSpeed(tSpeed));
						} catch (Exception ex) {
						}
					}
				} else if (key.equals("tunneldepth")) {
					String s = prefs.getString("tunneldepth", "40");
					if (s != null) {
						try {
							tunneldepth = Integer.parseInt(s);
							if (tunnel != null)
								tunnel = new Tunnel3D(tunnelrev, tunneldepth,
										1, tunnel.getActualSpeed(tSpeed));
						} catch (Exception ex) {
						}
					}
				} else if (key.equals("ownimg")) {
					// 装载定制形状文件
					String s = prefs.getString("ownimg", "");
					// Only stored here; the file is read when the renderer's surface is next
					// created.
					userSkin = s;
				}

			}
		}

		private final SensorListener mListener = new SensorListener() {
			public void onSensorChanged(int sensor, float[] values) {
				// 传感器控制方向和速度
				if (LiveTunnel.this.tunnel != null) {
					// Orientation values are in degrees: roll in values[2] becomes the direction
					// and pitch in values[1] the speed, negated. For example, roll 20 and pitch
					// -40 give direction 5 and speed 0.01.
					if (tSpeed == 4) {
						LiveTunnel.this.tunnel.setDirectionSpeed(values[2] / 4,
								values[1] / 4000 * -1);
					}
				}
			}

			public void onAccuracyChanged(int sensor, int accuracy) {
			}
		};
	}

	/**
	 * Owns one GL texture and the surface size; created gates drawing, is read under this object's
	 * lock in onDrawFrame and is cleared under the same lock in release.
	 */
	class TunnelRenderer implements GLWallpaperService.Renderer {
		private int mTextureID;
		private int tex;
		private int w, h;
		private GL10 gl;
		private long lastDraw;
		private boolean created;
		private Bitmap bmp;

		public TunnelRenderer() {
			// 构造函数
			Log.v("LiveTunne",
					"===================> TunnelRenderer.TunnelRenderer()");
			created = false;
		}

		public void release() {
			// 释放
			synchronized (this) {
				created = false;
			}
		}

		public void onDrawFrame(GL10 gl) {
			// 绘图主函数
			boolean c = false;
			synchronized (this) {
				// The flag is copied under the lock and the frame is drawn outside it, so release
				// does not wait on a whole frame.
				c = this.created;
			}
			if (!c)
				return;
			// 关闭 Dithering
			gl.glDisable(GL10.GL_DITHER);
			// MODULATE here overrides the REPLACE mode set in onSurfaceCreated, on every frame.
			gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
					GL10.GL_MODULATE);

			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

			// Rebuilt each frame from the last size given to onSurfaceChanged; for example, 1080
			// by 1920 gives a ratio of 0.5625 for the 45 degree view with near plane 1 and far
			// plane 100.
			float ratio = (float) w / h;
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			gl.glViewport(0, 0, w, h);
			// 使用透视投影
			GLU.gluPerspective(gl, 45.0f, ratio, 1.0f, 100.0f);

			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();

			// 启用顶点数组
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			// 启用纹理坐标数组
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			// 使用纹理单元 GL_TEXTURE0
			gl.glActiveTexture(GL10.GL_TEXTURE0);
			// 绑定预开辟的纹理内存区
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureID);
			// REPEAT overrides the CLAMP_TO_EDGE set at creation, so texture coordinates outside 0
			// to 1 wrap around the skin.
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
					GL10.GL_REPEAT);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
					GL10.GL_REPEAT);

			// Draws first, then advances the tunnel, so the next frame shows the moved state.
			LiveTunnel.this.tunnel.render(gl, -1.6f);

			LiveTunnel.this.tunnel.nextFrame();
			gl.glFlush();
			// glFinish blocks until GL has completed this frame's commands.
			gl.glFinish();
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			// 尺寸变更
			Log.v("LiveTunne",
					"===================> TunnelRenderer.onSurfaceChange()");
			// Only stored; the next onDrawFrame builds the viewport and projection from these.
			w = width;
			h = height;
		}

		/**
		 * Runs for each new GL context, so the texture is rebuilt here, and this is the only place
		 * the skin settings are read.
		 */
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// 创建

			/*
			 * Some one-time OpenGL initialization can be made here probably
			 * based on features of this particular context
			 */
			// 关闭 Dithering
			gl.glDisable(GL10.GL_DITHER);
			gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,
					GL10.GL_FASTEST);

			// 使用 GL_SMOOTH 的色彩填充模式（过渡平滑）
			gl.glShadeModel(GL10.GL_SMOOTH);

			// 启用深度测试
			gl.glEnable(GL10.GL_DEPTH_TEST);

			// 预开辟纹理内存区
			gl.glEnable(GL10.GL_TEXTURE_2D);
			// One texture name is generated and kept in mTextureID for onDrawFrame to bind.
			int textureIDs[] = new int[1];
			gl.glGenTextures(1, textureIDs, 0);
			mTextureID = textureIDs[0];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureID);

			// 设置滤波方式
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

			// 设置贴图环境
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
					GL10.GL_REPLACE);

			// 定制图形
			// opengl es 校验正方形图像 256 或 512
			Bitmap mybitmap = null;
			// Skin ids in R run consecutively from skin00 at 0x7f020002 to skin0c at 0x7f02000e,
			// so adding skinType 0 to 12 selects one; the default 8 gives 0x7f02000a, which is
			// skin08.
			if (LiveTunnel.this.skinType < 13) {
				Resources r = LiveTunnel.this.getResources();
				InputStream is = r.openRawResource(R.drawable.skin00
						+ LiveTunnel.this.skinType);
				try {
					mybitmap = BitmapFactory.decodeStream(is);
				} finally {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				// 把装载的图形加入预开辟的纹理内存
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mybitmap, 0);
				// 释放图形
				mybitmap.recycle();
			} else {
				// 定制图形
				Bitmap userBitmap = null;
				// Scales the user's image to 256 by 256 whatever its shape; for example, a 512 by
				// 1024 image gets factors 0.5 and 0.25.
				try {
					userBitmap = BitmapFactory
							.decodeFile(LiveTunnel.this.userSkin);
					int width = userBitmap.getWidth();
					int height = userBitmap.getHeight();
					int newWidth = 256;
					int newHeight = 256;
					// calculate the scale
					float scaleWidth = ((float) newWidth) / width;
					float scaleHeight = ((float) newHeight) / height;
					// create a matrix for the manipulation
					Matrix matrix = new Matrix();
					// resize the bit map
					matrix.postScale(scaleWidth, scaleHeight);

					// recreate the new Bitmap
					mybitmap = Bitmap.createBitmap(userBitmap, 0, 0, width, height,
							matrix, true);
				} catch (Exception ex) {
					// If the file cannot be decoded, decodeFile returns null and getWidth throws,
					// so this catch leaves mybitmap null and the code falls back to skin00 below.
					userBitmap = null;
				}
				if (mybitmap == null) {
					Resources r = LiveTunnel.this.getResources();
					InputStream is = r.openRawResource(R.drawable.skin00);
					try {
						mybitmap = BitmapFactory.decodeStream(is);
					} finally {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}
				// 把装载的图形加入预开辟的纹理内存
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mybitmap, 0);
				// Both bitmaps are freed after the upload, since texImage2D has already copied the
				// pixels into GL.
				if (userBitmap != null)
					userBitmap.recycle();
				if (mybitmap != null)
					mybitmap.recycle();
			}
			// Set last, after the texture upload, so onDrawFrame starts drawing only once a
			// texture exists.
			this.created = true;
		}
	}
}
