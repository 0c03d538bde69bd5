package app.account;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceIdLoader {
    /**
     * Looks up a resource id by type (str) and name (str2). Returns 0 when nothing is found or any
     * error occurs.
     */
    private static int findResourceId(Context context, String str, String str2) {
        int result = 0;
        try {
            result = context.getResources().getIdentifier(str2, str, context.getPackageName());
            // getIdentifier returns 0 for an unknown name.
            if (result == 0) {
                // Fall back to reading the id from the generated R class
                Field field = Class.forName(context.getPackageName() + ".R$" + str).getField(str2);
                // R fields are static, so the argument passed to get is ignored.
                result = Integer.parseInt(field.get(field.getName()).toString());
            }
            if (result != 0) {
                return result;
            }
            HwIdLog.warn("ResourceLoader", "Error-resourceType=", true);
            return 0;
        } catch (ClassNotFoundException e) {
            HwIdLog.warn("ResourceLoader", "ClassNotFoundException ResourceLoader: reflect resource error-resourceTyp=", true);
        } catch (NumberFormatException e2) {
            HwIdLog.warn("ResourceLoader", "NumberFormatException ResourceLoader: reflect resource error-resourceType=", true);
        } catch (LinkageError linkageError) {
            HwIdLog.warn("ResourceLoader", "LinkageError ResourceLoader: reflect resource error-resourceType=", true);
        } catch (IllegalArgumentException e3) {
            HwIdLog.warn("ResourceLoader", "IllegalArgumentException ResourceLoader: reflect resource error-resourceType=", true);
        } catch (IllegalAccessException e4) {
            HwIdLog.warn("ResourceLoader", "IllegalAccessException ResourceLoader: reflect resource error-resourceType=", true);
        } catch (Exception e5) {
            HwIdLog.warn("ResourceLoader", "Exception ResourceLoader: reflect resource error-resourceType=", true);
        }
        return 0;
    }

    public static int getXmlResId(Context context, String str) {
        return findResourceId(context, "xml", str);
    }

    public static int getBoolResId(Context context, String str) {
        return findResourceId(context, "bool", str);
    }
}
