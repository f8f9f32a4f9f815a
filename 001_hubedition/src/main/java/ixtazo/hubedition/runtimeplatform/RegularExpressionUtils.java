/*
 * Counts the groups in a regular expression by counting the opening parentheses left after escaped
 * ones are removed.
 */
package ixtazo.hubedition.runtimeplatform;

import ixtazo.hubedition.util.StringUtils;

public class RegularExpressionUtils 
{
    public static int countRegularExpressionGroups(String expression)
    {
        if( expression == null )
        {
            return 0;
        }
        String test = expression;
        // Escaped backslashes go first, so in "\\(" the pair is removed and the "(" still counts.
        // Otherwise "\(" would be removed as an escaped parenthesis. With the loop below,
        // "(a)\((b)" gives 2. Every remaining "(" counts, including "(?:", and null or empty input
        // gives 0.
        test = StringUtils.replace( test, "\\\\", "");
        test = StringUtils.replace( test, "\\(", "");
        test = StringUtils.replace( test, "\\)", "");
        
        int index = 0;
        int counter = 0;
        do 
        {
        	index = test.indexOf( "(", index );

        	if (index != -1) 
        	{
                counter += 1;
                index += 1;
            }
        }
        while (index != -1 && index < test.length());

        return counter;
    }
}
