package com.lormeno.twintv.data2.handlers;

import java.util.ArrayList;
import java.util.List;

/**
 * Parsed IM reply. ttl is numeric text and items holds ImItem entries.
 */
final class ImResponse {
  public String ttl;
  public String url;
  public String content;
  public String error;
  List items;
  
  public ImResponse() {
    items = new ArrayList();
  }
}
