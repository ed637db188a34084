package mp.lib;

import android.content.Context;

/**
 * Looks up the app's string resources by name.
 */
final class en
{
  /**
   * The string resource of that name, formatted with args.
   */
  static String a(Context paramContext, String paramName, String[] paramArgs)
  {
    int id = paramContext.getResources().getIdentifier(paramName, "string", paramContext.getPackageName());
    return paramContext.getString(id, (Object[])paramArgs);
  }
}
