/*
 * Declares one method, duplicate, which returns an IRecord and may throw any exception.
 */
package ixtazo.hubedition.runtimeplatform.db;

public interface IRecord
{
	public IRecord duplicate() throws Exception;
}
