package com.melrivik.tunnelfree;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The tunnel: a tube of depth rings going away from the viewer along -z, each of revolution
 * points. Every frame it turns about its axis by direction degrees and its skin moves along it
 * by speed texture lengths.
 */
public class Tunnel3D {
	/**
	 * The tube's cross-section is a unit circle. The test checks x*x + y*y == 1 for every point.
	 */
	private static final float RADIUS = 1.0f;
	private static final float RING_SPACING = 0.5f;
	// The skin repeats once every this many rings.
	private static final int RINGS_PER_TEXTURE = 4;
	// Speed setting 2 moves 0.01 texture lengths a frame, as a pitch of -40 does.
	private static final float SPEED_STEP = 0.005f;

	private final FloatBuffer vertices;
	private final FloatBuffer texCoords;
	private final ShortBuffer indices;
	private final int indexCount;
	private float direction;
	private float speed;
	private float angle;
	private float offset;

	public Tunnel3D(int revolution, int depth) {
		// Defaults to turning 1 degree a frame at speed setting 1, which is 0.005 texture lengths
		// a frame.
		this(revolution, depth, 1, getActualSpeed(1));
	}

	public Tunnel3D(int revolution, int depth, float direction, float speed) {
		setDirectionSpeed(direction, speed);
		// One point more a ring closes the skin's seam.
		int ring = revolution + 1;
		vertices = floatBuffer(ring * depth * 3);
		texCoords = floatBuffer(ring * depth * 2);
		for (int j = 0; j < depth; j++) {
			for (int i = 0; i < ring; i++) {
				// At i == revolution, a is 2π. That puts the point on top of point 0 but with s =
				// 1, so the last strip does not stretch the whole skin back from 1 to 0.
				double a = 2 * Math.PI * i / revolution;
				vertices.put((float) (RADIUS * Math.cos(a)));
				vertices.put((float) (RADIUS * Math.sin(a)));
				vertices.put(-j * RING_SPACING);
				texCoords.put((float) i / revolution);
				texCoords.put((float) j / RINGS_PER_TEXTURE);
			}
		}
		// GL reads from the buffer's position, so the position must go back to 0 after filling.
		vertices.position(0);
		texCoords.position(0);

		// Two triangles (6 indices) per quad between neighbouring rings. With revolution 10 and
		// depth 20 that is 10 * 19 * 6 = 1140.
		indexCount = revolution * (depth - 1) * 6;
		indices = ByteBuffer.allocateDirect(indexCount * 2)
				.order(ByteOrder.nativeOrder()).asShortBuffer();
		for (int j = 0; j < depth - 1; j++) {
			for (int i = 0; i < revolution; i++) {
				// GL reads these as unsigned 16-bit values, so (revolution + 1) * depth must not
				// exceed 65536.
				short p = (short) (j * ring + i);
				short q = (short) (p + ring);
				indices.put(p).put(q).put((short) (p + 1));
				indices.put((short) (p + 1)).put(q).put((short) (q + 1));
			}
		}
		indices.position(0);
	}

	private static FloatBuffer floatBuffer(int size) {
		// GL pointers need direct buffers in native order, at 4 bytes a float.
		return ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder())
				.asFloatBuffer();
	}

	/** Turns a stored speed setting (1, 2, 3; 4 is the sensor) into texture lengths a frame. */
	public static float getActualSpeed(int setting) {
		return setting * SPEED_STEP;
	}

	public void setDirectionSpeed(float direction, float speed) {
		this.direction = direction;
		this.speed = speed;
	}

	public void nextFrame() {
		// Java's % keeps the sign, so a negative direction keeps the angle in (-360, 0].
		angle = (angle + direction) % 360;
		// Kept within one texture length so that it never loses precision.
		offset = (offset + speed) % 1;
	}

	/** Draws the tunnel with its mouth at z, turned and with its skin moved for this frame. */
	public void render(GL10 gl, float z) {
		// The texture matrix is reset every frame, so only this frame's offset applies. The
		// modelview is not reset here, so the caller must load it first.
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glTranslatef(0, offset, 0);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glTranslatef(0, 0, z);
		gl.glRotatef(angle, 0, 0, 1);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_SHORT, indices);
	}
}
