/*
 * Mutable holder of three strings, passed as testQuery's out-parameter.
 */
package ixtazo.hubedition;

public class ICompilerTestQuery_TestQueryOutParams {
    public String queryResult;
    public String testedSQL;
    public String advSQL;
}
