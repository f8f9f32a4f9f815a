/*
 * Marker subtype of ICollection that adds no members.
 */
package ixtazo.hubedition.util;

public interface IList extends ICollection
{
}
