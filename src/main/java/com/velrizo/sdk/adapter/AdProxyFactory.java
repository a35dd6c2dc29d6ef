/*
 * Builds dynamic proxies that implement an interface chosen by the caller and route its calls to
 * an AdLoaderAdapter. createAdProxy makes a new loader on every call. releaseProxy later releases
 * that loader, but it only recognises proxies whose handler is AdInvocationHandler. Methods other
 * than the two named in AdMethodNames do nothing and return null.
 */
package com.velrizo.sdk.adapter;

import android.app.Activity;
import android.content.Context;

import com.velrizo.sdk.ad.AdRequest;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class AdProxyFactory {

	public static class AdInvocationHandler implements InvocationHandler {

		public AdLoaderAdapter adLoader;

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			// Only the method name is compared, so overloads are not told apart. Activity is
			// tested before Context because every Activity is also a Context.
			if (method.getName().equals(AdMethodNames.makeBuilderMethodName)) {
				if (args[0] instanceof Activity) {
					return adLoader.makeBuilder((Activity) args[0]);
				} else if (args[0] instanceof Context) {
					// An argument that is neither an Activity nor a Context falls through and
					// returns null.
					return adLoader.makeBuilder((Context) args[0]);
				}
			} else if (method.getName().equals(AdMethodNames.loadAdMethodName)) {
				adLoader.loadAd((AdRequest) args[0]);
			}
			return null;
		}
	}


	/**
	 * With freshProxy set, a proxy around the new loader is always returned; otherwise a non-null
	 * copy is returned in place of a proxy, and the new loader is released.
	 */
	public static Object createAdProxy(Class innerClass, Context context, boolean freshProxy) {
		final AdInvocationHandler adInvocationHandler = new AdInvocationHandler();
		AdLoaderAdapter adLoaderAdapter = new AdLoaderAdapter(context);
		adInvocationHandler.adLoader = adLoaderAdapter;
		if (!freshProxy) {
			Object target = adLoaderAdapter.copy();
			if (target != null) {
				adLoaderAdapter.release();
				return target;
			}
		}
		return Proxy.newProxyInstance(AdInvocationHandler.class.getClassLoader(),
				new Class[]{innerClass}, adInvocationHandler);
	}

	/**
	 * Objects that are not proxies, and proxies with any other handler, are left untouched.
	 */
	public static void releaseProxy(Object proxy) {
		Class clazz = proxy.getClass();
		if (Proxy.isProxyClass(clazz)) {
			InvocationHandler invocationHandler = Proxy.getInvocationHandler(proxy);
			if (invocationHandler instanceof AdInvocationHandler) {
				((AdInvocationHandler) invocationHandler).adLoader.release();
			}
		}
	}
}
