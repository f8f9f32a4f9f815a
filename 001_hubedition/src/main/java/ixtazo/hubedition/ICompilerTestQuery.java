/*
 * Declares a test query returning an int, with a holder for extra outputs.
 */
package ixtazo.hubedition;

public interface ICompilerTestQuery
{
    int testQuery(ICompilerTestQuery_TestQueryOutParams out) throws Exception;

}
