/*
 * Holds the SDK type name and the head and main host-name parts for the union and zeus service
 * hosts.
 */
package com.evdelix.union.dl_common;

public class SDKConstants {
    public static final String SDK_TYPE = "evdelix";

    public static final String EVDELIX_HOST_HEAD = "authorize";
    public static final String EVDELIX_HOST_MAIN = "aidalan";
    public static final String ZEUS_HOST_HEAD = "zeus";
    public static final String ZEUS_HOST_MAIN = "aidalan";
}
