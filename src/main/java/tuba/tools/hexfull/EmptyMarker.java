/*
 * Declares an empty class with no fields, methods or constructors of its own.
 */
package tuba.tools.hexfull;

class EmptyMarker {
}
