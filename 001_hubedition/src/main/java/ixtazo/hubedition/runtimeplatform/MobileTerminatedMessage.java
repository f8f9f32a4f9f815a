/*
 * Empty class with no fields or methods for a mobile-terminated message.
 */
package ixtazo.hubedition.runtimeplatform;

public class MobileTerminatedMessage
{
}
