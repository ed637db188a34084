/*
 * Resolves a resource name to its id at run time; getIdentifier returns 0 for an unknown name, and
 * getString then throws Resources.NotFoundException.
 */
package mp.lib;

import android.content.Context;

/**
 * Looks up the app's string resources by name.
 */
final class StringResources
{
  /**
   * The string resource of that name, formatted with args.
   */
  static String get(Context context, String name, String[] args)
  {
    int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
    return context.getString(id, (Object[])args);
  }
}
