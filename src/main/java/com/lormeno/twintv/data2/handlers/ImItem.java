package com.lormeno.twintv.data2.handlers;

import java.util.Map;
import java.util.Properties;

/**
 * One entry of an IM reply. Its fields are read from properties.
 */
final class ImItem {
  String text;
  Properties properties;
  Map extras;
}
