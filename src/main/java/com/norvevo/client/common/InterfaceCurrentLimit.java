package com.norvevo.client.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*********************************************************************************
 * 接口访问频率注解 limitNum,frequency任意一个值不大于0时将默认不进行拦截 
 * lockTime为锁定时间
 ********************************************************************************/
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface InterfaceCurrentLimit {
	/** 锁定时间（单位秒） **/
	public int lockTime() default 60;

	/** 单位时间内限制次数 **/
	public int limitNum() default -1;

	/** 限制频率时间（单位秒） **/
	public int frequency() default -1;
	
	/**是否读取配置文件中的限制配置 **/
	public boolean readCache() default false;
}
