package com.wily.introscope.agent.util;

import com.wily.util.feedback.IModuleFeedbackChannel;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for the host monitoring agent's API, not shipped: reflection through a class's
 * hierarchy, on members that need not be public, and metric name helpers.
 */
public class ReflectionUtils {

	private ReflectionUtils() {
	}

	public static Object invokeMethodOnObject(Object target, String methodName, Class[] parameterTypes, Object[] args)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		return findMethod(target.getClass(), methodName, parameterTypes).invoke(target, args);
	}

	public static Object invokeMethodOnObject(Object target, String methodName, boolean searchHierarchy,
			IModuleFeedbackChannel log) throws IllegalAccessException, InvocationTargetException, ReflectionLookupException {
		try {
			Method method = searchHierarchy ? findMethod(target.getClass(), methodName, new Class[0])
					: target.getClass().getDeclaredMethod(methodName);
			method.setAccessible(true);
			return method.invoke(target);
		} catch (NoSuchMethodException e) {
			throw new ReflectionLookupException(e);
		}
	}

	public static Object getFieldValueOfObject(Class clazz, Object target, String fieldName)
			throws NoSuchFieldException, IllegalAccessException {
		for (Class type = clazz; type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(fieldName);
				field.setAccessible(true);
				return field.get(target);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(fieldName);
	}

	/** Replaces each ':', which would end a metric's resource path, with '_'. */
	public static String formatToBeResourceSafe(String name) {
		return name.replace(':', '_');
	}

	/** A public method, an interface's default one among them, or else one declared up the superclasses. */
	private static Method findMethod(Class clazz, String methodName, Class[] parameterTypes) throws NoSuchMethodException {
		Method method = null;
		try {
			method = clazz.getMethod(methodName, parameterTypes);
		} catch (NoSuchMethodException e) {
			for (Class type = clazz; method == null && type != null; type = type.getSuperclass()) {
				try {
					method = type.getDeclaredMethod(methodName, parameterTypes);
				} catch (NoSuchMethodException notHere) {
					// look in the superclass
				}
			}
			if (method == null) {
				throw e;
			}
		}
		method.setAccessible(true);
		return method;
	}
}
