/*
 * Plain JUnit tests of Tunnel3D, read back from the arguments RecordingGL captured during render:
 * the vertex, texture and index buffers handed to GL, the rotation angle, the texture offset and
 * the index count. They check the mesh's shape and bounds, and how nextFrame and setDirectionSpeed
 * change what the next render draws.
 */
package com.melrivik.tunnelfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import org.junit.Test;

public class Tunnel3DTest {
	@Test
	public void meshIsATubeOfRingsAlongMinusZ() {
		RecordingGL r = new RecordingGL();
		new Tunnel3D(10, 20).render(r.gl, -1.6f);
		FloatBuffer v = (FloatBuffer) r.first("glVertexPointer")[3];
		FloatBuffer t = (FloatBuffer) r.first("glTexCoordPointer")[3];
		ShortBuffer i = (ShortBuffer) r.first("glDrawElements")[3];
		// 10 points around plus one closing the seam, 20 rings, 3 floats each: 660.
		assertEquals(11 * 20 * 3, v.capacity());
		// 10 quads per gap, 19 gaps, 2 triangles of 3 indices each: 1140.
		assertEquals(10 * 19 * 6, r.first("glDrawElements")[1]);
		for (int p = 0; p < 11 * 20; p++) {
			float x = v.get(p * 3), y = v.get(p * 3 + 1), z = v.get(p * 3 + 2);
			assertEquals(1, x * x + y * y, 1e-5);
			// Only the first ring, points 0 to 10, lies at z = 0, the tunnel's mouth.
			assertEquals(p / 11 == 0, z == 0);
			assertTrue(z <= 0);
		}
		// The skin wraps once around each ring and repeats along the tube.
		assertEquals(1, t.get(10 * 2), 1e-6);
		// The last v is 19 / 4 = 4.75, past one texture length.
		assertTrue(t.get(t.capacity() - 1) > 1);
		for (int k = 0; k < i.capacity(); k++)
			assertTrue(i.get(k) >= 0 && i.get(k) < 11 * 20);
		// The last translation is the modelview one placing the mouth at -1.6; the first moves the
		// texture.
		assertArrayEquals(new Object[] { 0f, 0f, -1.6f }, r.args.get(r.calls.lastIndexOf("glTranslatef")));
	}

	@Test
	public void eachFrameTurnsByDirectionAndMovesSkinBySpeed() {
		Tunnel3D t = new Tunnel3D(20, 40, -3, 0.4f);
		assertArrayEquals(new float[] { -3, 0.4f }, RecordingGL.step(t), 1e-5f);
		t.nextFrame();
		t.nextFrame();
		t.nextFrame();
		// After 1.6 texture lengths the skin's offset is back within one.
		assertArrayEquals(new float[] { -12, 0.6f, 20 * 39 * 6 }, RecordingGL.drawn(t), 1e-5f);
		t.setDirectionSpeed(2, 0.01f);
		// A new direction and speed apply from the next frame.
		assertArrayEquals(new float[] { 2, 0.01f }, RecordingGL.step(t), 1e-5f);
	}

	@Test
	public void speedSettingsRiseOnTheSensorsScale() {
		assertTrue(Tunnel3D.getActualSpeed(1) < Tunnel3D.getActualSpeed(2));
		assertTrue(Tunnel3D.getActualSpeed(2) < Tunnel3D.getActualSpeed(3));
		// The two-argument constructor uses direction 1 and setting 1's speed.
		assertArrayEquals(new float[] { 1, Tunnel3D.getActualSpeed(1) },
				RecordingGL.step(new Tunnel3D(20, 40)), 1e-6f);
	}
}
