package com.lormeno.twintv.data2.handlers;

import java.util.ArrayList;
import java.util.List;

/**
 * Parsed IM reply. ttl (the cacheTime attribute) and serverTime are numeric text, value is the
 * STRING result and items holds ImItem entries.
 */
final class ImResponse {
  public String ttl;
  public String serverTime;
  public String sessionId;
  public String value;
  List items;
  
  public ImResponse() {
    items = new ArrayList();
  }
}
