/*
 * True only when the ROM region is CN in any letter case; a null region gives false.
 */
package app.account;

/**
 * Region of the ROM.
 */
public final class RegionUtils {
    private RegionUtils() {
    }

    public static boolean isChinaRegion() {
        return "CN".equalsIgnoreCase(DeviceUtils.getRomRegion());
    }
}
