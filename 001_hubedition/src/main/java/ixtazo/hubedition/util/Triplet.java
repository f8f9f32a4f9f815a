/*
 * Mutable holder of three untyped Object values, all starting as null.
 */
package ixtazo.hubedition.util;

public class Triplet
{
    public Object First;
    public Object Second;
    public Object Third;

    public Triplet() {
    }
}
