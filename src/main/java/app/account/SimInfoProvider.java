/*
 * Gives per-SIM details by slot index, with an enum naming which dual-SIM support mode applies.
 */
package app.account;

public interface SimInfoProvider {
    public enum SimSupportMode {
        MODE_SUPPORT_UNKNOWN,
        MODE_NOT_SUPPORT_GEMINI,
        MODE_SUPPORT_HW_GEMINI,
        MODE_SUPPORT_MTK_GEMINI
    }

    int getSimCount();

    String getSimDisplayName(int i);

    String getSimNumber(int i);

    int getSimState(int i);

    String getSimCarrier(int i);
}
