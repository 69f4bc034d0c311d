package com.taltavik.device;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Device stand-in, test class path only: the GPU. Answers libGDX's GL calls as a driver would for
 * shaders, textures, buffers and frame buffers (new names, successful compiles and links) and
 * draws nothing.
 */
public final class DeviceGL implements InvocationHandler {
	private final AtomicInteger names = new AtomicInteger(1);

	public static <T> T create(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new DeviceGL()));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
		case "equals":
			return proxy == args[0];
		case "hashCode":
			return System.identityHashCode(proxy);
		case "toString":
			return "device GL";
		case "glCreateShader": case "glCreateProgram": case "glGenTexture": case "glGenBuffer":
		case "glGenFramebuffer": case "glGenRenderbuffer":
			return names.getAndIncrement();
		// Reports 1 (so every compile and link succeeds) for any parameter but the two counts,
		// unlike a driver, which answers each parameter.
		case "glGetShaderiv": case "glGetProgramiv": {
			int parameter = (Integer) args[1];
			IntBuffer result = (IntBuffer) args[2];
			boolean count = parameter == GL20.GL_ACTIVE_ATTRIBUTES || parameter == GL20.GL_ACTIVE_UNIFORMS;
			result.put(result.position(), count ? 0 : 1);
			return null;
		}
		// Writes 4096 for any parameter, unlike a driver.
		case "glGetIntegerv": {
			IntBuffer result = (IntBuffer) args[1];
			result.put(result.position(), 4096);
			return null;
		}
		case "glGetString":
			return (Integer) args[0] == GL20.GL_VERSION ? "OpenGL ES 2.0 device" : (Integer) args[0] == GL20.GL_EXTENSIONS ? "" : "device";
		case "glGetShaderInfoLog": case "glGetProgramInfoLog":
			return "";
		case "glCheckFramebufferStatus":
			return GL20.GL_FRAMEBUFFER_COMPLETE;
		default:
			Class<?> type = method.getReturnType();
			if (type == int.class) return 0;
			if (type == boolean.class) return false;
			if (type == float.class) return 0f;
			if (type == long.class) return 0L;
			return type == String.class ? "" : null;
		}
	}
}
