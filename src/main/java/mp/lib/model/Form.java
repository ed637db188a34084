/*
 * Holds a form's fields in a public map keyed by each field's name, which putField keeps in step;
 * Field is an immutable record of one entry.
 */
package mp.lib.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A form model: its fields by name, in the order they were first stored.
 */
public class Form
{
  /**
   * Public and mutable, so code may add or remove entries directly without going through putField.
   */
  public final Map<String, Field> fields = new LinkedHashMap<String, Field>();

  /**
   * Stores the field, replacing the one of the same name.
   */
  public final void putField(Field field)
  {
    this.fields.put(field.name, field);
  }

  /**
   * One field of a form: its name, value, whether it is required and the pattern its text must
   * match.
   */
  public static final class Field
  {
    public final String name;
    public final String value;
    private final boolean required;
    private final String pattern;

    public Field(String name, String value, boolean required, String pattern)
    {
      this.name = name;
      // value may be null; the card form creates all of its fields with null.
      this.value = value;
      this.required = required;
      this.pattern = pattern;
    }

    public final boolean isRequired()
    {
      return this.required;
    }

    public final String getPattern()
    {
      return this.pattern;
    }
  }
}
