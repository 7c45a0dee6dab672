/*
 * Intercepts every method annotated with JavascriptInterface, using AspectJ around advice, to
 * record each bridge call before it runs and to record any throwable it raises. The call record
 * holds the current namespace from OutletCenter, the target's class name and the method name. On
 * failure, the error record is the trace info from ErrorHandler followed by the printed stack
 * traces of the throwable and its causes. The throwable is then rethrown, so the caller still sees
 * the original failure.
 */
package com.library.android.widget.annotation;

import com.library.android.widget.outlet.OutletCenter;
import com.library.android.widget.plug.recorder.ErrorHandler;
import com.library.android.widget.plug.recorder.Recorder;
import com.library.android.widget.plug.recorder.model.ErrorInfo;
import com.library.android.widget.plug.recorder.model.HappInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * 注解工具（标记本地插件）切面
 */
@Aspect
public class HappMarkedAspect {
    private static final String TAG = "TransactionAspect";

    /**
     * Matches execution of any method carrying JavascriptInterface, with any return type and any
     * parameters.
     */
    private static final String JAVASCRIPT_INTERFACE_EXECUTION = "execution(@android.webkit.JavascriptInterface * *(..))";

    @Pointcut(JAVASCRIPT_INTERFACE_EXECUTION)
    public void happComponentBehavior() {
    }

    @Around("happComponentBehavior()")
    public Object recordBridgeCall(ProceedingJoinPoint joinPoint) throws Throwable {

        String namespace = OutletCenter.getNAMESPACE();
        Object target = joinPoint.getTarget();
        // Stays empty when the join point has no target object, so the class name is recorded as
        // blank instead of dereferencing null.
        String clazz = "";
        if (target != null) {
            clazz = target.getClass().getName();
        }
        Method method = ((MethodSignature) joinPoint.getSignature()).getMethod();
        String function = method.getName();
        Recorder.r(new HappInfo(namespace, clazz, function));

        try {
            // 切点方法执行
            return joinPoint.proceed();

        } catch (Throwable e) {
            StringBuffer record = ErrorHandler.getTraceInfo(e);
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            Throwable c = e.getCause();
            while (c != null) {
                c.printStackTrace(pw);
                c = c.getCause();
            }
            pw.close();
            record.append(sw.toString());
            Recorder.r(new ErrorInfo(record.toString()));
            // Rethrowing after recording keeps the advice transparent to the JavaScript caller.
            throw e;
        }

    }


}
