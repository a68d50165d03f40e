/*
 * Robolectric tests of the live wallpaper service, driven through its engine's lifecycle while
 * GLWallpaperService draws frames on the main looper. The Uploads shadow keeps the size and first
 * pixel of the last bitmap sent to GLUtils.texImage2D, so a skin is recognised by comparing that
 * pixel with the first pixel of its drawable. The service's tunnel is read through RecordingGL:
 * drawn gives its angle, offset and index count, and step gives the change over one frame.
 * Settings are written straight to the preferences file the service reads.
 */
package com.melrivik.tunnelfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGL.Uploads.class)
public class LiveTunnelTest {
	private LiveTunnel service;
	private SharedPreferences prefs;
	private SensorManager sensors;
	private Sensor orientation;
	private LiveTunnel.TunnelEngine engine;

	@Before
	public void setUp() {
		service = Robolectric.setupService(LiveTunnel.class);
		prefs = service.getSharedPreferences(LiveTunnel.SHARED_PREFS_NAME, 0);
		sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
		// An orientation sensor is added so the engine finds one when it registers for tilt
		// events.
		orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		// Uploads.last is static, so it is cleared to keep one test's uploads out of another's
		// checks.
		RecordingGL.Uploads.last = null;
	}

	/** Creates the engine and shows its surface, as the wallpaper picker does. */
	private void show() {
		engine = (LiveTunnel.TunnelEngine) service.onCreateEngine();
		engine.onCreate(null);
		engine.onSurfaceCreated(null);
		// In GLEngine.update, a surface that is sized and visible makes the renderer get
		// onSurfaceCreated and onSurfaceChanged, then a posted frame.
		engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, 480, 800);
		engine.onVisibilityChanged(true);
		frames(3);
	}

	private void frames(int n) {
		// Frames repost themselves every 16 ms, so idling 16 × n ms runs n more frames beyond one
		// already due; frames(5) at direction 1 turns the tunnel 5 degrees.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16 * n));
	}

	private void set(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	private int colour(int skin) {
		return BitmapFactory.decodeResource(service.getResources(), skin).getPixel(0, 0);
	}

	private void tilt(float pitch, float roll) {
		// Values are azimuth, pitch and roll, in orientation-sensor order.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(orientation).setTimestamp(1).setValues(new float[] { 0, pitch, roll })
				.build());
	}

	@Test
	public void wallpaperRuns() {
		set("texture", "3");
		set("speed", "3");
		set("tunnelrev", "10");
		set("tunneldepth", "20");
		show();
		assertEquals(colour(R.drawable.skin03), RecordingGL.Uploads.last[2]);
		// 10 points around and 20 rings give 10 × 19 × 6 = 1140 indices.
		assertEquals(10 * 19 * 6, RecordingGL.drawn(service.tunnel)[2], 0);
		float angle = RecordingGL.drawn(service.tunnel)[0];
		// At least three frames at direction 1 have run during show.
		assertTrue(angle >= 3);
		frames(5);
		assertEquals(angle + 5, RecordingGL.drawn(service.tunnel)[0], 1e-4);
		// Each frame turns 1 degree and moves the skin getActualSpeed(3) = 0.015 texture lengths.
		assertArrayEquals(new float[] { 1, Tunnel3D.getActualSpeed(3) },
				RecordingGL.step(service.tunnel), 1e-6f);
	}

	@Test
	public void ownImageIsStretchedOrFallsBackToSkin00() throws Exception {
		File image = File.createTempFile("own", ".png");
		try (InputStream in = service.getResources().openRawResource(R.drawable.icon)) {
			Files.copy(in, image.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		set("ownimg", image.getPath());
		set("texture", "13");
		show();
		// The own image is uploaded stretched to 256 × 256 whatever the icon's size.
		assertEquals(256, RecordingGL.Uploads.last[0]);
		assertEquals(256, RecordingGL.Uploads.last[1]);

		// As on a phone, decodeFile gives null for a file it cannot read.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		set("ownimg", image.getPath() + ".missing");
		// A new engine whose own image cannot be read uploads skin00 instead.
		show();
		assertEquals(colour(R.drawable.skin00), RecordingGL.Uploads.last[2]);
	}

	@Test
	public void settingsReachTheRunningWallpaper() {
		show();
		// With no settings stored, skin08 is uploaded.
		assertEquals(colour(R.drawable.skin08), RecordingGL.Uploads.last[2]);
		set("speed", "2");
		// A speed change reaches the running tunnel without showing it again.
		assertArrayEquals(new float[] { 1, Tunnel3D.getActualSpeed(2) },
				RecordingGL.step(service.tunnel), 1e-6f);
		set("tunnelrev", "30");
		// Depth stays at 40, so 30 points around give 30 × 39 × 6 = 7020 indices.
		assertEquals(30 * 39 * 6, RecordingGL.drawn(service.tunnel)[2], 0);
		set("tunneldepth", "deep");
		set("tunnelrev", "ten");
		// Values that are not numbers are ignored: mesh and speed stay as they were.
		assertEquals(30 * 39 * 6, RecordingGL.drawn(service.tunnel)[2], 0);
		assertArrayEquals(new float[] { 1, Tunnel3D.getActualSpeed(2) },
				RecordingGL.step(service.tunnel), 1e-6f);

		set("texture", "5");
		// A texture change is not uploaded while the wallpaper stays shown; hiding drops the GL
		// surface, and showing again recreates it and uploads skin05.
		assertEquals(colour(R.drawable.skin08), RecordingGL.Uploads.last[2]);
		engine.onVisibilityChanged(false);
		engine.onVisibilityChanged(true);
		assertEquals(colour(R.drawable.skin05), RecordingGL.Uploads.last[2]);
	}

	@Test
	public void sensorSteersOnlyAtSpeed4() {
		show();
		tilt(-40, 8);
		// Below speed setting 4 the tilt changes nothing.
		assertArrayEquals(new float[] { 1, Tunnel3D.getActualSpeed(1) },
				RecordingGL.step(service.tunnel), 1e-6f);
		set("speed", "4");
		// The legacy listener gets the orientation sensor's roll negated.
		tilt(-40, 8);
		// At setting 4, pitch -40 and roll 8 turn the tunnel -2 degrees and move its skin 0.01
		// lengths a frame.
		assertArrayEquals(new float[] { -2, 0.01f }, RecordingGL.step(service.tunnel), 1e-6f);
	}

	@Test
	public void wallpaperEndsAndDrawsNoFrameOutsideItsSurface() {
		RecordingGL gl = new RecordingGL();
		// A renderer drawn before any surface exists makes no GL calls.
		service.new TunnelRenderer().onDrawFrame(gl.gl);
		assertEquals(0, gl.calls.size());

		set("speed", "4");
		show();
		// The renderer is kept so it can be drawn after its engine is destroyed.
		LiveTunnel.TunnelRenderer renderer = engine.renderer;
		engine.onDestroy();
		renderer.onDrawFrame(gl.gl);
		assertEquals(0, gl.calls.size());
		tilt(-40, 8);
		// Once destroyed, the engine ignores tilt, and the tunnel keeps direction 1 and setting
		// 4's own speed of 0.02.
		assertArrayEquals(new float[] { 1, Tunnel3D.getActualSpeed(4) },
				RecordingGL.step(service.tunnel), 1e-6f);
	}
}
