/*
 * Resolves resource ids of the xml and bool types in the calling package. It first uses the
 * Resources identifier lookup, then reflects on the package's generated R inner class. Both public
 * methods pass a fixed type to one private lookup, and every failure, reflection errors included,
 * ends as 0 rather than an exception.
 */
package app.account;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceIdLoader {
    /**
     * Looks up a resource id by type and name. Returns 0 when nothing is found or any
     * error occurs.
     */
    private static int findResourceId(Context context, String resourceType, String resourceName) {
        int result = 0;
        try {
            // getIdentifier returns 0 when no resource matches, which is what triggers the
            // reflection fallback below.
            result = context.getResources().getIdentifier(resourceName, resourceType, context.getPackageName());
            if (result == 0) {
                // Fall back to reading the id from the generated R class
                Field field = Class.forName(context.getPackageName() + ".R$" + resourceType).getField(resourceName);
                // The argument to field.get is ignored for a static field; the value is turned
                // into a string and parsed back to an int.
                result = Integer.parseInt(field.get(field.getName()).toString());
            }
            // Either lookup may still give 0 without throwing, so the result is checked once more
            // before returning.
            if (result != 0) {
                return result;
            }
            HwIdLog.warn("ResourceLoader", "Error-resourceType=", true);
            return 0;
        } catch (ClassNotFoundException e) {
            HwIdLog.warn("ResourceLoader", "ClassNotFoundException ResourceLoader: reflect resource error-resourceTyp=", true);
        } catch (NumberFormatException e) {
            HwIdLog.warn("ResourceLoader", "NumberFormatException ResourceLoader: reflect resource error-resourceType=", true);
        } catch (LinkageError linkageError) {
            HwIdLog.warn("ResourceLoader", "LinkageError ResourceLoader: reflect resource error-resourceType=", true);
        } catch (IllegalArgumentException e) {
            HwIdLog.warn("ResourceLoader", "IllegalArgumentException ResourceLoader: reflect resource error-resourceType=", true);
        } catch (IllegalAccessException e) {
            HwIdLog.warn("ResourceLoader", "IllegalAccessException ResourceLoader: reflect resource error-resourceType=", true);
        } catch (Exception e) {
            HwIdLog.warn("ResourceLoader", "Exception ResourceLoader: reflect resource error-resourceType=", true);
        }
        return 0;
    }

    public static int getXmlResId(Context context, String resourceName) {
        return findResourceId(context, "xml", resourceName);
    }

    public static int getBoolResId(Context context, String resourceName) {
        return findResourceId(context, "bool", resourceName);
    }
}
