// Stand-in for the maker's com.mathworks.util.StringUtils, which is served nowhere: only the
// members that the XMLValidator classes call.
package com.mathworks.util;

public class StringUtils {
  private StringUtils() {
  }

  /**
   * Replaces every literal occurrence of <code>find</code> in <code>value</code>.
   */
  public static String replaceAllStrings(String value, String find, String replace) {
    return value.replace(find, replace);
  }

  /**
   * Doubles each single quote, so the value can stand inside single quotes.
   */
  public static String quoteSingleQuotes(String value) {
    return value.replace("'", "''");
  }
}
