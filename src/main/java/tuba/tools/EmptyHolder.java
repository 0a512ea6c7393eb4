/*
 * Declares a final class with no members or behaviour.
 */
package tuba.tools;

public final class EmptyHolder {
}
