/*
 * Keeps one lazily made instance per service class in a map. getService is synchronized, so
 * concurrent first requests still share one instance. Each class needs an accessible no-arg
 * constructor for newInstance, and a failure to build it surfaces as IllegalStateException.
 */
package com.valrera.android.xsbusi;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance per service class, made on first use.
 */
public class ServiceManager {
    private static final Map<Class<?>, Object> services = new HashMap<>();

    public static synchronized <T> T getService(Class<T> cls) {
        Object service = services.get(cls);
        if (service == null) {
            try {
                service = cls.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot make " + cls.getName(), e);
            }
            services.put(cls, service);
        }
        return cls.cast(service);
    }
}
