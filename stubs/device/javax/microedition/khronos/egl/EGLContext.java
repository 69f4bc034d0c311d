package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

/**
 * Device stand-in, test class path only: android-all's EGLContext, whose EGL needs the device's
 * native library. Robolectric does not load javax.* classes itself, so this copy, ahead of
 * android-all, answers the EGL calls libGDX's Android backend makes: one display, one config.
 */
public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
			new Class<?>[] {EGL10.class, EGL11.class}, (proxy, method, args) -> {
				switch (method.getName()) {
				case "eglGetDisplay":
					return new EGLDisplay() {};
				case "eglInitialize": case "eglTerminate": case "eglMakeCurrent": case "eglSwapBuffers":
					return true;
				// Reports one config whatever attributes are asked, unlike a real EGL, which
				// returns only configs matching the attribute list.
				case "eglChooseConfig": {
					EGLConfig[] configs = (EGLConfig[]) args[2];
					int[] count = (int[]) args[4];
					if (configs != null && configs.length > 0) configs[0] = new EGLConfig() {};
					if (count != null) count[0] = 1;
					return true;
				}
				case "hashCode":
					return 0;
				case "equals":
					return proxy == args[0];
				case "toString":
					return "device EGL";
				default:
					Class<?> type = method.getReturnType();
					return type == boolean.class ? false : type == int.class ? 0 : null;
				}
			});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract javax.microedition.khronos.opengles.GL getGL();
}
