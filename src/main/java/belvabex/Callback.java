/*
 * Declares one varargs method, so callers may pass any number of arguments of any type.
 */
package belvabex;

public interface Callback {

    void execute(Object... params);
}
