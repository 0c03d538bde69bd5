/*
 * Returns the same fixed 32-character string on every call, building it one character at a time in
 * a StringBuilder. Each call allocates a new String, so callers that compare it must use equals
 * rather than ==.
 */
package app.account;

public final class KeyConstants {
    public static String getDefaultKey() {
        StringBuilder sb = new StringBuilder();
        sb.append('C');
        sb.append('A');
        sb.append('A');
        sb.append('0');
        sb.append('9');
        sb.append('2');
        sb.append('C');
        sb.append('B');
        sb.append('B');
        sb.append('0');
        sb.append('6');
        sb.append('3');
        sb.append('9');
        sb.append('2');
        sb.append('C');
        sb.append('0');
        sb.append('5');
        sb.append('0');
        sb.append('6');
        sb.append('0');
        sb.append('6');
        sb.append('2');
        sb.append('8');
        sb.append('C');
        sb.append('6');
        sb.append('0');
        sb.append('C');
        sb.append('3');
        sb.append('B');
        sb.append('7');
        sb.append('D');
        sb.append('B');
        return sb.toString();
    }
}
