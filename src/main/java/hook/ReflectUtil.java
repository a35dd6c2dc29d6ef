/*
 * Writes a field by name through reflection, searching the target's class first and then each
 * superclass.
 */
package hook;

import java.lang.reflect.Field;

public class ReflectUtil {

    public static boolean setField(Object target, String name, Object value) {
        if (target == null) {
            return false;
        }
        // The first class that declares the name wins, so a subclass field hides a superclass
        // field of the same name. The method returns false if no class declares it or if the set
        // throws, for example on a value of the wrong type.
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
