/* Stand-in for an old browser's permission API: grants nothing and does nothing. */
package netscape.security;

public class PrivilegeManager {
    /**
     * This never throws, where the browser could throw ForbiddenTargetException on refusal.
     */
    public static void enablePrivilege(String target) {}
    public static void revertPrivilege(String target) {}
}
