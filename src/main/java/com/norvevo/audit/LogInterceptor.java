/*
 * Times each intercepted service call and logs it at info level, and logs the arguments at error
 * level when the call throws. invoke builds a label "DeclaringClass.method", adding "->methodKey"
 * when the first argument is a ParamsVo. It runs the target method, then logs the elapsed time in
 * a finally block, so timing is logged on success and on failure. getString renders the argument
 * array for the error message. The logger field is the only state held across calls.
 */
package com.norvevo.audit;

import com.norvevo.api.vo.ParamsVo;

import java.util.Map;
import java.util.Set;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志拦截器<br>
 * 记录服务方法的执行时间，出现异常时记录参数
 */
public class LogInterceptor implements MethodInterceptor {

  // 系统日志输出
  private Logger log = LoggerFactory.getLogger("service logs");

  /**
   * The result stays null until proceed returns, so the return value is whatever the target method
   * produced, or nothing is returned when it throws.
   */
  @Override
  public Object invoke(MethodInvocation invocation) throws Throwable {
    long startTime = System.currentTimeMillis();
    Object result = null;
    StringBuilder sb = new StringBuilder("");
    StringBuilder sbStr = new StringBuilder("");
    sb.append(invocation.getMethod().getDeclaringClass().getSimpleName());
    sb.append("." + invocation.getMethod().getName());
    Object[] objs = invocation.getArguments();
    try {
      // Only the first argument is checked, and only a ParamsVo adds the method key and its
      // toString to the timing line. For example, a first argument with method key "save" gives
      // the label "SimpleClassName.methodName->save".
      if (null != objs && objs.length > 0 && objs[0] instanceof ParamsVo) {
        ParamsVo arguments = (ParamsVo) objs[0];
        sb.append("->" + arguments.getMethodKey());
        sbStr.append(";请求参数: " + arguments.toString());
      }
      result = invocation.proceed();
    } catch (Exception e) {
      log.error("执行异常：" + sb.toString() + ",参数:" + getString(objs), e);
      // The same exception is rethrown so callers see the original failure. A Throwable that is
      // not an Exception skips the error log but still gets the timing line.
      throw e;
    } finally {
      // The finally block runs after both a normal return and a rethrow, so the measured time
      // includes failed calls.
      long stopTime = System.currentTimeMillis();
      if (log.isInfoEnabled()) {
        log.info("执行时间:" + (stopTime - startTime) + " ms [" + sb.toString() + "]"
            + sbStr.toString());
      }
    }
    return result;
  }

  /**
   * Returns "" for a null or empty array. A null element matches no branch and falls to
   * String.valueOf, which gives "null".
   */
  public String getString(Object[] objs) {
    if (null == objs || objs.length <= 0) {
      return "";
    }
    StringBuilder stringBuffer = new StringBuilder();
    int len = objs.length;
    // Arguments are appended in order with no separator between them, and each gets a type prefix
    // where one applies.
    for (int i = 0; i < len; i++) {
      if (objs[i] instanceof ParamsVo) {
        ParamsVo arguments = (ParamsVo) objs[i];

        stringBuffer.append("ParamsVo参数: " + arguments.toString());

      } else if (objs[i] instanceof String) {
        stringBuffer.append("String类型：" + objs[i].toString());
      } else if (objs[i] instanceof Map) {
        Map<?, ?> map = (Map<?, ?>) objs[i];
        Set<?> set = map.keySet();
        stringBuffer.append("Map类型");
        // Each map entry is written as key=value, with nothing between entries.
        for (Object str : set) {
          stringBuffer.append(str + "=" + map.get(str));
        }


      } else if (objs[i] instanceof Integer) {
        stringBuffer.append("整数类型：");
        stringBuffer.append(objs[i].toString());

      } else {
        stringBuffer.append(String.valueOf(objs[i]));
      }
    }
    return stringBuffer.toString();
  }
}
