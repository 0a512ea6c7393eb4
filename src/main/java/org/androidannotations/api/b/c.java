package org.androidannotations.api.b;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

public abstract class c {

    /**
     * These are looked up once, at class load. Each stays null when the running platform lacks the
     * method.
     */
    private static final Method a;
    private static final Method b;
    private static final Method c;

    /**
     * Looks up a public method, returning null when it does not exist.
     */
    private static Method a(Class<?> clazz, String methodName, Class<?>... args) {
        Method method = null;
        try {
            // getMethod finds only public methods, including inherited ones.
            method = clazz.getMethod(methodName, args);
        } catch (NoSuchMethodException e) {
            // Nothing to do
        }
        return method;
    }

    /**
     * Every failure, including an exception thrown by the invoked method itself, becomes
     * NoSuchMethodException, so callers need only one fallback path.
     */
    public static Object a(Method method, Object instance, Object... args) throws NoSuchMethodException {
        if (method != null) {
            try {
                return method.invoke(instance, args);
            } catch (IllegalAccessException e) {
                throw new NoSuchMethodException(method.getName());
            } catch (IllegalArgumentException e) {
                throw new NoSuchMethodException(method.getName());
            } catch (InvocationTargetException e) {
                throw new NoSuchMethodException(method.getName());
            }
        } else {
            // A null method means the lookup found nothing, and the exception then carries no
            // message.
            throw new NoSuchMethodException();
        }
    }

    static {
        a = a(SharedPreferences.Editor.class, "apply");
        b = a(SharedPreferences.class, "getStringSet", String.class, Set.class);
        c = a(SharedPreferences.Editor.class, "putStringSet", String.class, Set.class);
    }

    /**
     * Applies the editor when apply() is available, otherwise commits it.
     */
    public static void a(SharedPreferences.Editor editor) {
        // If apply is missing or its call fails, commit writes the edit synchronously instead.
        try {
            a(a, editor);
        } catch (NoSuchMethodException e) {
            editor.commit();
        }
    }
}
