/* Stand-in for an old browser's permission API: grants nothing and does nothing. */
package com.ms.security;

public class PolicyEngine {
    public static void assertPermission(PermissionID id) {}
    public static void revertPermission(PermissionID id) {}
}
