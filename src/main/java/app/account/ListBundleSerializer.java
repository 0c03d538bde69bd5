/*
 * Stores a list as a nested Bundle that holds a size entry and one entry per index, and reads it
 * back in index order.
 */
package app.account;

import android.os.Bundle;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ListBundleSerializer extends BundleSerializer {
    @Override
    protected List<Object> readList(Type listType, Bundle input) throws InstantiationException, IllegalAccessException {
        // The stored size is clamped to the range 0 to input.size(), so a negative or oversized
        // "_list_size_" cannot drive the loop past the entries present. For example, size 10 in a
        // bundle with 4 keys reads only indexes 0 to 3.
        int size = Math.max(0, Math.min(input.getInt("_list_size_"), input.size()));
        List<Object> result = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            Object item = input.get("_list_item_" + i);
            // Missing or null items are skipped, so the result can be shorter than the stored size
            // and later items shift down.
            if (item == null) {
                continue;
            }
            if (item.getClass().isPrimitive() || (item instanceof String) || (item instanceof Serializable)) {
                result.add(item);
            } else if (item instanceof Bundle) {
                // Nested Bundles are decoded by readListItem using the list's type. Values of any
                // other kind are dropped.
                readListItem(listType, result, (Bundle) item);
            }
        }
        return result;
    }

    @Override
    protected void writeList(String name, List<?> list, Bundle out) {
        Bundle bundle = new Bundle();
        bundle.putInt("_val_type_", 1);
        bundle.putInt("_list_size_", list.size());
        for (int i = 0; i < list.size(); i++) {
            writeValue("_list_item_" + i, list.get(i), bundle);
        }
        out.putBundle(name, bundle);
    }
}
