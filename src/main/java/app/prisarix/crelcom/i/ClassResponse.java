/*
 * Callback contract with show taking one string, dColor, and a separate callback that takes no
 * arguments.
 */
package app.prisarix.crelcom.i;

public interface ClassResponse {
    public void show(String dColor);
    public void callback();
}
