/*
 * Callback contract that passes a field tag and its string value to the listener.
 */
package app.prisarix.crelcom.i;

public interface DateResponse {
    public void show(String fieldTag, String value);
}
