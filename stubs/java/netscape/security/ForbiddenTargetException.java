/* Stand-in for an old browser's permission API: the refusal it could throw. */
package netscape.security;

public class ForbiddenTargetException extends RuntimeException {
}
