/*
 * Receives the ordered tokens, without duplicates, that sortList produces.
 */
package ixtazo.hubedition.runtimeplatform;

public class RuntimeScheduler_SortListOutParams
{
    public String[] occurrences;


    public RuntimeScheduler_SortListOutParams()
    {
    }

}
