package com.garmetra.core.graph;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * A GL10 that draws nothing and records each call as "name" and, where the first argument is an
 * int or a float, "name:arg"; glGenTextures hands out names 1, 2, ...
 */
public class RecordingGL {
	public final List<String> calls = new ArrayList<String>();
	private int names;

	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class, GL11Ext.class }, (proxy, method, args) -> {
				calls.add(method.getName());
				if (args != null && args.length > 0 && (args[0] instanceof Integer || args[0] instanceof Float))
					calls.add(method.getName() + ":" + args[0]);
				if (method.getName().equals("glGenTextures"))
					((int[]) args[1])[(Integer) args[2]] = ++names;
				Class<?> type = method.getReturnType();
				return type == int.class ? 0 : type == boolean.class ? false : null;
			});

	public int count(String call) {
		int n = 0;
		for (String c : calls)
			n += c.equals(call) ? 1 : 0;
		return n;
	}
}
