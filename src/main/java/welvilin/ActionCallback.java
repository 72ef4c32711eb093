/*
 * Single-method completion callback; onFinished may throw any Exception.
 */
package welvilin;

public interface ActionCallback
{
    void onFinished () throws Exception;
}
