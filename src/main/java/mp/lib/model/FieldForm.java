/*
 * Subclasses Form only to add a by-name lookup into the inherited field map.
 */
package mp.lib.model;

/**
 * A form whose fields are looked up by name.
 */
public class FieldForm
  extends Form
{
  /**
   * The field of that name, or null.
   */
  public final Field getField(String name)
  {
    return this.fields.get(name);
  }
}
