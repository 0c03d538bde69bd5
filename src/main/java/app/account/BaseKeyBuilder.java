/*
 * Builds AES keys from a key component stored as hex; subclasses can reshape components with
 * transformComponent and merge two of them with combineKey.
 */
package app.account;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The fixed key component, and the version-1 AES key made of it alone.
 */
class BaseKeyBuilder extends SecretKeyGenerator {
    @Override
    public SecretKey generateKey() {
        return new SecretKeySpec(getKeyComponent(), "AES");
    }

    protected byte[] getKeyComponent() {
        return HexCodec.fromHexString(KeyConstants.getDefaultKey());
    }

    /**
     * Shifts each byte left by shift bits, or right when shift is negative.
     */
    protected static byte[] transformComponent(byte[] component, int shift) {
        byte[] result = new byte[component.length];
        for (int i = 0; i < component.length; i++) {
            // Bytes widen to int with their sign, so a right shift keeps negative bytes negative:
            // 0x81 with shift -1 gives 0xC0. Bits shifted left past the eighth are dropped.
            result[i] = (byte) (shift >= 0 ? component[i] << shift : component[i] >> -shift);
        }
        return result;
    }

    /**
     * XOR of the two 16-byte parts.
     */
    protected static byte[] combineKey(byte[] first, byte[] second) {
        // Both inputs need at least 16 bytes; any bytes beyond the sixteenth are ignored.
        byte[] result = new byte[16];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) (first[i] ^ second[i]);
        }
        return result;
    }
}
