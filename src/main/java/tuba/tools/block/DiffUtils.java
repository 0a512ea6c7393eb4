/*
 * Declares an empty package-private class with no members.
 */
package tuba.tools.block;

class DiffUtils {
}
