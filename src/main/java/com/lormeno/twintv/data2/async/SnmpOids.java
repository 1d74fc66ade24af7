/*
 * Holds four constant SNMP object identifiers built with SNMP4J; they share one prefix and differ
 * only in the final arc, 1 through 4.
 */
package com.lormeno.twintv.data2.async;

import org.snmp4j.smi.OID;

public final class SnmpOids {
  public static final OID statusOid = new OID(new int[] { 1,3,6,1,4,1,36064,1,4,1,1 });
  public static final OID errorOid = new OID(new int[] { 1,3,6,1,4,1,36064,1,4,1,2 });
  public static final OID countOid = new OID(new int[] { 1,3,6,1,4,1,36064,1,4,1,3 });
  public static final OID versionOid = new OID(new int[] { 1,3,6,1,4,1,36064,1,4,1,4 });
}
