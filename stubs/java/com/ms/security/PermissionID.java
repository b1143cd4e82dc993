/* Stand-in for an old browser's permission API: the permission names. */
package com.ms.security;

public class PermissionID {
    public static final PermissionID NETIO = new PermissionID();
}
