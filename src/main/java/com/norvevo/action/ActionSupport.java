/*
 * Base class for action classes. It gives subclasses the client IP from a request, and it reads
 * the name of its type argument T by reflection on the subclass's generic superclass.
 */
package com.norvevo.action;

import com.norvevo.tools.RequestTools;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import javax.servlet.http.HttpServletRequest;

/**
 * Action基类
 */
public abstract class ActionSupport<T> {

	/**
	 * 客户端IP地址
	 */
	protected String getUserIp(HttpServletRequest request) {
		return RequestTools.getIp(request);
	}

	/**
	 * 泛型T的类名，取自子类声明的父类泛型参数
	 */
	protected String getGenType() {
		Type type = getClass().getGenericSuperclass();
		// Plain intermediate superclasses are skipped until a parameterized one or Object is
		// reached. So for class B extends ActionSupport<X> and class C extends B, C still yields
		// X's name, while a type-variable argument yields "".
		while (!(type instanceof ParameterizedType) && type instanceof Class && type != Object.class) {
			type = ((Class<?>) type).getGenericSuperclass();
		}
		if (type instanceof ParameterizedType) {
			Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
			if (arg instanceof Class) {
				return ((Class<?>) arg).getName();
			}
		}
		return "";
	}
}
