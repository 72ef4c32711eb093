/*
 * Single-method completion callback whose onComplete may throw any Exception.
 */
package welvilin;

public interface SimpleCallback
{

    public void onComplete () throws Exception;

}
