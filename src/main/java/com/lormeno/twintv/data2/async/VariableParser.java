/*
 * Replaces dollar-delimited variable names in a string with values from a VariableResolver, one
 * name per recursive pass.
 */
package com.lormeno.twintv.data2.async;

public final class VariableParser {
	public static String resolveVariables(String data, VariableResolver resolver) {
    try {
      if (data != null && data.contains("$")) {
        int idx1 = data.indexOf("$");
        if (idx1 >= 0) {
          int idx2 = data.indexOf("$", idx1 + 1);
          // A missing closing dollar makes idx2 -1 and substring throws; the catch then returns
          // the text resolved so far. E.g. "a$x$b" with x resolving to "1" gives "a1b".
          String key = data.substring(idx1+1, idx2);
          String val = resolver.getVariableValue(key);

          if (val == null) {
            val = "";
          }

          data = data.replace("$" + key + "$", val);

          data = VariableParser.resolveVariables(data, resolver);
        }
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

		return data;
	}

}
