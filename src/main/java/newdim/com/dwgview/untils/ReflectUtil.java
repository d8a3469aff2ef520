/*
 * Makes a shallow copy of an object by reflection.
 */
package newdim.com.dwgview.untils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ReflectUtil {

    /**
     * A new instance with every declared field copied, or null when the copy fails.
     */
    public static Object copy(Object source) {
        try {
            // Needs a no-argument constructor; without one the exception is caught and null is
            // returned.
            Object target = source.getClass().getDeclaredConstructor().newInstance();
            // getDeclaredFields covers only the object's own class, so inherited fields keep their
            // defaults in the copy.
            for (Field field : source.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                // References are copied, not cloned, so a list or array field is shared between
                // source and copy.
                field.set(target, field.get(source));
            }
            return target;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
