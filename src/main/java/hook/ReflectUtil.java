package hook;

import java.lang.reflect.Field;

/**
 * Reflection on framework objects whose fields the app swaps (resources, themes, inflater contexts).
 */
public class ReflectUtil {

    /**
     * Sets the named field, looked up in the object's class and then in its superclasses. Returns
     * false when no class declares the field or the set fails.
     */
    public static boolean setField(Object target, String name, Object value) {
        if (target == null) {
            return false;
        }
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                field.set(target, value);
                return true;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
