package mp.lib.model;

/**
 * A form whose fields are looked up by name.
 */
public class l
  extends a
{
  /**
   * The field of that name, or null.
   */
  public final a_2 a(String paramName)
  {
    return this.fields.get(paramName);
  }
}
