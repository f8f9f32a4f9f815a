/*
 * Declares one method taking a base tab index and a propagate flag, returning a short.
 */
package ixtazo.hubedition.runtimeplatform;

public interface INegotiateTabIndexes
{
	short negotiateTabIndexes(short baseTabIndex, boolean propagate);
}
