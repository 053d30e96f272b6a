package com.torronix.proxy;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Calls methods of an object that its type does not offer publicly, through an interface whose
 * methods are looked up by name on the object's class and its superclasses, with parameters that
 * the arguments can be passed to.
 */
public final class Proxies {

    private Proxies() {
    }

    public static <T, I extends Wrapper<T>> I create(T target, Class<I> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Answered here, so the target needs no unwrap method of its own.
            if (method.getName().equals("unwrap") && method.getParameterCount() == 0) {
                return target;
            }
            if (method.isAnnotationPresent(UseDefault.class)) {
                return invokeDefault(proxy, method, args);
            }
            // Looked up again on every call; nothing is cached.
            Method targetMethod = find(target.getClass(), method);
            // Reaches non-public methods; on newer JVMs this can throw for classes of closed
            // modules.
            targetMethod.setAccessible(true);
            try {
                return targetMethod.invoke(target, args);
            } catch (InvocationTargetException e) {
                // Rethrows the target's own exception rather than the reflective wrapper.
                throw e.getCause();
            }
        }));
    }

    /**
     * Runs the interface's own body of the method, through a lookup with private access to the
     * interface (Java 9 and later).
     */
    private static Object invokeDefault(Object proxy, Method method, Object[] args) throws Throwable {
        Class<?> type = method.getDeclaringClass();
        // Found reflectively because privateLookupIn exists only from Java 9; on older JVMs
        // getMethod throws NoSuchMethodException.
        MethodHandles.Lookup lookup = (MethodHandles.Lookup) MethodHandles.class.getMethod("privateLookupIn", Class.class, MethodHandles.Lookup.class)
            .invoke(null, type, MethodHandles.lookup());
        // args is null for a method without parameters.
        return lookup.unreflectSpecial(method, type).bindTo(proxy).invokeWithArguments(args == null ? new Object[0] : args);
    }

    private static Method find(Class<?> type, Method method) {
        // Subclass before superclass; the first match wins, and interfaces are not searched.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method candidate : c.getDeclaredMethods()) {
                if (candidate.getName().equals(method.getName()) && accepts(candidate.getParameterTypes(), method.getParameterTypes())) {
                    return candidate;
                }
            }
        }
        throw new IllegalArgumentException("No method " + method.getName() + " on " + type.getName());
    }

    private static boolean accepts(Class<?>[] parameters, Class<?>[] arguments) {
        if (parameters.length != arguments.length) {
            return false;
        }
        for (int i = 0; i < parameters.length; i++) {
            // Each target parameter must accept the interface's declared type; primitives must
            // match exactly.
            if (!parameters[i].isAssignableFrom(arguments[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * The interface of a proxy, which gives the object it calls.
     */
    public interface Wrapper<T> {

        T unwrap();
    }
}
