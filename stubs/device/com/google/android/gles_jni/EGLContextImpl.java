package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

/** Device stand-in, test class path only: android-all's EGLContextImpl builds a GL that needs the device's native library. */
public class EGLContextImpl extends javax.microedition.khronos.egl.EGLContext {
	long mEGLContext;

	public EGLContextImpl(long context) {
		mEGLContext = context;
	}

	/**
	 * Gives null, unlike Android's, which returns the GL it built.
	 */
	@Override
	public GL getGL() {
		return null;
	}
}
