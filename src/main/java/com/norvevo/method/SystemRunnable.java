package com.norvevo.method;

/**
 * 线程池任务基类
 */
public abstract class SystemRunnable implements Runnable {
}
