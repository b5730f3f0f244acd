/*
 * Callback interface with one method that receives a single object of any type.
 */
package belvabex;

public interface RequestCallback
{
  public void execute( Object object );
}
