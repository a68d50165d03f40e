package com.melrivik.tunnelfree;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A GL10 that records every call made on it. */
final class RecordingGL implements InvocationHandler {
	final List<String> calls = new ArrayList<>();
	final List<Object[]> args = new ArrayList<>();
	final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, this);

	public Object invoke(Object proxy, Method method, Object[] a) {
		calls.add(method.getName());
		args.add(a);
		// Every GL10 method used returns void. Returning null for a primitive return type would
		// make the proxy throw NullPointerException.
		return null;
	}

	Object[] first(String call) {
		// Gives the first call of that name. A call never made gives index -1 and throws.
		return args.get(calls.indexOf(call));
	}

	/** Draws t and returns its angle, its skin's offset and the number of indices drawn. */
	static float[] drawn(Tunnel3D t) {
		RecordingGL r = new RecordingGL();
		t.render(r.gl, -1.6f);
		// render translates the texture matrix before the modelview, so the first glTranslatef
		// carries the skin's offset in its second argument.
		return new float[] { (Float) r.first("glRotatef")[0],
				(Float) r.first("glTranslatef")[1], (Integer) r.first("glDrawElements")[1] };
	}

	/** Moves t on one frame and returns how far it turned and how far its skin moved. */
	static float[] step(Tunnel3D t) {
		float[] a = drawn(t);
		t.nextFrame();
		float[] b = drawn(t);
		// If the offset wraps past 1 during the frame, the skin's step comes out negative.
		return new float[] { b[0] - a[0], b[1] - a[1] };
	}

	/** Records the width, height and first pixel of the last bitmap uploaded as a texture. */
	@Implements(GLUtils.class)
	public static class Uploads {
		static int[] last;

		@Implementation
		protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
			last = new int[] { bitmap.getWidth(), bitmap.getHeight(), bitmap.getPixel(0, 0) };
		}
	}
}
