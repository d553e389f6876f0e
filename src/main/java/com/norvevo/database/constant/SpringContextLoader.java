/*
 * Holds the Spring ApplicationContext in a static field once Spring calls setApplicationContext,
 * so that static code can look beans up by name.
 */
package com.norvevo.database.constant;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 持有Spring上下文，按名称取bean
 */
public class SpringContextLoader implements ApplicationContextAware {

	/**
	 * Static, so the most recently set context is shared by every caller.
	 */
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}

	/**
	 * 没有上下文或没有该bean时返回null
	 */
	public static Object getBean(String name) {
		if (context == null || name == null || !context.containsBean(name)) {
			return null;
		}
		return context.getBean(name);
	}
}
