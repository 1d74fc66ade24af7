package com.lormeno.twintv.data.entities;

/** 
 * Status codes of a request.
 *
 */
public enum RequestStatus {
    /** Received. */
    REC,

    /** In Progress. */
    INP,

    /** Acknowledge. */
    ACK,

    /** Confirmed. */
    CNF,

    /** Canceled. */
    CNC,

    /** Completed. */
    CMP,

    /** Billing. */
    BIL,

    /** Reject. */
    REJ
}
