/*
 * Picks a serializer by version. Version 2 gets ListBundleSerializer, and every other value,
 * including 0 or negatives, gets the base BundleSerializer.
 */
package app.account;

public final class BundleSerializerFactory {
    public static BundleSerializer createSerializer(int version) {
        if (version == 2) {
            return new ListBundleSerializer();
        }
        return new BundleSerializer();
    }
}
