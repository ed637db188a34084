package mp.lib.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A form model: its fields by name, in the order they were first stored.
 */
public class a
{
  public final Map<String, a_2> fields = new LinkedHashMap<String, a_2>();

  /**
   * Stores the field, replacing the one of the same name.
   */
  public final void a(a_2 paramField)
  {
    this.fields.put(paramField.name, paramField);
  }

  /**
   * One field of a form: its name, value, whether it is required and the pattern its text must
   * match.
   */
  public static final class a_2
  {
    public final String name;
    public final String value;
    private final boolean required;
    private final String pattern;

    public a_2(String paramName, String paramValue, boolean paramRequired, String paramPattern)
    {
      this.name = paramName;
      this.value = paramValue;
      this.required = paramRequired;
      this.pattern = paramPattern;
    }

    public final boolean d()
    {
      return this.required;
    }

    public final String b()
    {
      return this.pattern;
    }
  }
}
