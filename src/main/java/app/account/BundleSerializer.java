/*
 * Converts API messages to Bundles and back by reflection. encode walks the annotated fields and
 * hands each value to writeValue, which picks a Bundle form by runtime type; decode walks the same
 * fields, reads back only the keys present, and uses readValue to rebuild nested messages and
 * lists from their sub-bundles by the field's declared type. A failure on one field is logged and
 * the other fields still go through.
 */
package app.account;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies the @ApiField fields of an ApiMessage (its superclasses' included) to and from a Bundle,
 * keyed by field name. Nested messages become sub-bundles; lists are written by writeList.
 */
public class BundleSerializer {
    private static final String TAG = "BundleSerializer";

    public ApiMessage decode(Bundle input, ApiMessage target) {
        // Null input leaves target untouched; fields whose key is missing also keep their current
        // values rather than being cleared.
        if (input == null || target == null) {
            return target;
        }
        for (Field field : apiFields(target.getClass())) {
            if (!input.containsKey(field.getName())) {
                continue;
            }
            try {
                // A value whose type does not fit the field, such as an Integer stored for a
                // String field, raises IllegalArgumentException here and that field is skipped.
                field.set(target, readValue(field.getGenericType(), input.get(field.getName())));
            } catch (ReflectiveOperationException | IllegalArgumentException e) {
                Logger.warn(TAG, "Failed to decode field " + field.getName() + ": " + e);
            }
        }
        return target;
    }

    public Bundle encode(ApiMessage source, Bundle output) {
        if (source == null) {
            return output;
        }
        for (Field field : apiFields(source.getClass())) {
            try {
                writeValue(field.getName(), field.get(source), output);
            } catch (IllegalAccessException e) {
                Logger.warn(TAG, "Failed to encode field " + field.getName() + ": " + e);
            }
        }
        return output;
    }

    /**
     * Reads a list written by writeList: the items keyed by their index.
     */
    protected List<Object> readList(Type listType, Bundle input) throws InstantiationException, IllegalAccessException {
        List<Object> result = new ArrayList<>();
        // Items are read from index 0 upward until the first missing key, so a gap ends the list.
        // Example: keys _list_item_0 and _list_item_1 give two items. writeValue writes nothing
        // for a null item, so a null in the middle of a written list ends the read list at that
        // index.
        for (int i = 0; input.containsKey("_list_item_" + i); i++) {
            Object item = input.get("_list_item_" + i);
            if (item instanceof Bundle) {
                readListItem(listType, result, (Bundle) item);
            } else {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Decodes one list item into a new instance of the list's element type.
     */
    protected void readListItem(Type listType, List<Object> output, Bundle item) throws InstantiationException, IllegalAccessException {
        // Without a declared element type, or when that type is not an ApiMessage, the Bundle
        // itself is added as the item.
        if (listType instanceof ParameterizedType) {
            Class<?> itemClass = TypeUtils.resolveRawClass(((ParameterizedType) listType).getActualTypeArguments()[0]);
            if (ApiMessage.class.isAssignableFrom(itemClass)) {
                try {
                    output.add(decode(item, (ApiMessage) itemClass.getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new InstantiationException(e.toString());
                }
                return;
            }
        }
        output.add(item);
    }

    protected void writeList(String name, List<?> list, Bundle output) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < list.size(); i++) {
            writeValue("_list_item_" + i, list.get(i), bundle);
        }
        output.putBundle(name, bundle);
    }

    protected void writeValue(String name, Object value, Bundle output) {
        // Null values write nothing, so on decode the field keeps whatever value it already had.
        if (value == null) {
            return;
        }
        // Order matters: messages and lists are checked before the plain types, Bundle before
        // Parcelable (a Bundle is Parcelable), and String, Integer, Long and Boolean before
        // Serializable, so each goes through its own typed put. Values of any other type are
        // logged and dropped.
        if (value instanceof ApiMessage) {
            output.putBundle(name, encode((ApiMessage) value, new Bundle()));
        } else if (value instanceof List) {
            writeList(name, (List<?>) value, output);
        } else if (value instanceof String) {
            output.putString(name, (String) value);
        } else if (value instanceof Integer) {
            output.putInt(name, (Integer) value);
        } else if (value instanceof Long) {
            output.putLong(name, (Long) value);
        } else if (value instanceof Boolean) {
            output.putBoolean(name, (Boolean) value);
        } else if (value instanceof Bundle) {
            output.putBundle(name, (Bundle) value);
        } else if (value instanceof Parcelable) {
            output.putParcelable(name, (Parcelable) value);
        } else if (value instanceof Serializable) {
            output.putSerializable(name, (Serializable) value);
        } else {
            Logger.warn(TAG, "Type not supported, field: " + name);
        }
    }

    private Object readValue(Type type, Object raw) throws ReflectiveOperationException {
        Class<?> rawClass = TypeUtils.resolveRawClass(type);
        // A Bundle becomes a list or a nested message only when the field's declared class says
        // so; for a Bundle field, or any other value, the raw value is returned unchanged.
        if (raw instanceof Bundle && List.class.isAssignableFrom(rawClass)) {
            return readList(type, (Bundle) raw);
        }
        if (raw instanceof Bundle && ApiMessage.class.isAssignableFrom(rawClass)) {
            return decode((Bundle) raw, (ApiMessage) rawClass.getDeclaredConstructor().newInstance());
        }
        return raw;
    }

    private static List<Field> apiFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Walks from the class up through its superclasses, so subclass fields come first;
        // setAccessible lets private fields be read and written, and static fields are left out
        // even when annotated.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(ApiField.class) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
