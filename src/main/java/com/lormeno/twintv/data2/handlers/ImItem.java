package com.lormeno.twintv.data2.handlers;

import java.util.Map;
import java.util.Properties;

/**
 * One entry of an IM reply: its element name, its attributes and its relations (name to list).
 */
final class ImItem {
  String name;
  Properties properties;
  Map relations;
}
