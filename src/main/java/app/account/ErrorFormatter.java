/*
 * Has one static method, meant for log values. Example: "a\r\nb" becomes "a  b", with two blanks,
 * because each break character is replaced on its own.
 */
package app.account;

/**
 * Makes a text safe for one log line: null becomes "", line breaks become blanks, so a value
 * cannot start a forged log line.
 */
public final class ErrorFormatter {
    private ErrorFormatter() {
    }

    public static String format(String text) {
        return text == null ? "" : text.replace('\r', ' ').replace('\n', ' ');
    }
}
