/*
 * Declares an empty public class with no fields or methods.
 */
package ixtazo.hubedition.runtimeplatform;

public class WAPHistory {
}
