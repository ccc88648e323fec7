/*
 * Stand-in for the maker's game engine SDK (com.veldevo.BsSDK): the engine's view and frame loop.
 * The renderer is a device that is not rebuilt: getGL() hands out a GL10 that draws nothing.
 */
package com.veldevo.BsSDK;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public abstract class BsCanvas extends View {
	public static final int FRAME_MILLIS = 33;

	private static final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					Class<?> type = method.getReturnType();
					if (type == boolean.class) return false;
					if (type == int.class) return 0;
					return null;
				}
			});

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean running = false;
	private final Runnable frame = new Runnable() {
		public void run() {
			if (!running) return;
			handler.postDelayed(this, FRAME_MILLIS);
			doFrame();
		}
	};

	public BsCanvas(Context context) {
		super(context);
	}

	public static GL10 getGL() {
		return gl;
	}

	/** Starts a frame every FRAME_MILLIS on the main looper. */
	public void doResume() {
		if (running) return;
		running = true;
		handler.postDelayed(frame, FRAME_MILLIS);
	}

	public void doStop() {
		running = false;
		handler.removeCallbacks(frame);
	}

	/** One frame of the game: update and draw. */
	protected abstract void doFrame();
}
