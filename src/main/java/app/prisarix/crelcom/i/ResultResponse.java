/*
 * Callback contract that reports one boxed Boolean outcome, which as a wrapper type may also be
 * null.
 */
package app.prisarix.crelcom.i;

public interface ResultResponse {
    void callback(Boolean result);
}
