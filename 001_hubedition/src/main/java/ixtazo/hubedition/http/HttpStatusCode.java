package ixtazo.hubedition.http;

/**
 * Integer constants for HTTP status codes, with conversion to and from the constant names. Some
 * codes have two names: 300 is MultipleChoices and Ambiguous, 302 is Found and Redirect, 303 is
 * RedirectMethod and SeeOther.
 */
public final class HttpStatusCode
{
    public static final int OK = 200;
    public static final int Created = 201;
    public static final int Accepted = 202;
    public static final int NonAuthoritativeInformation = 203;
    public static final int NoContent = 204;
    public static final int ResetContent = 205;
    public static final int PartialContent = 206;
    public static final int MultipleChoices = 300;
    public static final int Ambiguous = 300;
    public static final int MovedPermanently = 301;
    public static final int Found = 302;
    public static final int Redirect = 302;
    public static final int RedirectMethod = 303;
    public static final int SeeOther = 303;
    public static final int NotModified = 304;
    public static final int UseProxy = 305;
    public static final int BadRequest = 400;
    public static final int Unauthorized = 401;
    public static final int PaymentRequired = 402;
    public static final int Forbidden = 403;
    public static final int NotFound = 404;
    public static final int MethodNotAllowed = 405;
    public static final int NotAcceptable = 406;
    public static final int ProxyAuthenticationRequired = 407;
    public static final int RequestTimeout = 408;
    public static final int Conflict = 409;
    public static final int Gone = 410;
    public static final int LengthRequired = 411;
    public static final int PreconditionFailed = 412;
    public static final int RequestEntityTooLarge = 413;
    public static final int RequestUriTooLong = 414;
    public static final int UnsupportedMediaType = 415;
    public static final int InternalServerError = 500;
    public static final int NotImplemented = 501;
    public static final int BadGateway = 502;
    public static final int ServiceUnavailable = 503;
    public static final int GatewayTimeout = 504;
    public static final int HttpVersionNotSupported = 505;
    /**
     * Not an HTTP code. -1 marks a status with no name here, and both parse methods return it for
     * the name "Unknown".
     */
    public static final int Unknown = -1;

    /**
     * Returns the constant name for a code. It returns "Unknown" for -1 and for any code not
     * listed, such as 100 or 307.
     */
    public static String toString(int aStatus)
    {
        // Codes shared by several names resolve to the first name checked
        if(aStatus==Accepted)
        	return "Accepted";
        // Checked before MultipleChoices, so 300 always yields "Ambiguous". In the same way, 302
        // yields "Found" and 303 yields "RedirectMethod". Reordering these checks changes the
        // returned names.
        if(aStatus==Ambiguous)
        	return "Ambiguous";
        if(aStatus==BadGateway)
        	return "BadGateway";
        if(aStatus==BadRequest)
        	return "BadRequest";
        if(aStatus==Conflict)
        	return "Conflict";
        if(aStatus==Created)
        	return "Created";
        if(aStatus==Forbidden)
        	return "Forbidden";
        if(aStatus==Found)
        	return "Found";
        if(aStatus==GatewayTimeout)
        	return "GatewayTimeout";
        if(aStatus==Gone)
        	return "Gone";
        if(aStatus==HttpVersionNotSupported)
        	return "HttpVersionNotSupported";
        if(aStatus==InternalServerError)
        	return "InternalServerError";
        if(aStatus==LengthRequired)
        	return "LengthRequired";
        if(aStatus==MethodNotAllowed)
        	return "MethodNotAllowed";
        if(aStatus==MovedPermanently)
        	return "MovedPermanently";
        if(aStatus==MultipleChoices)
        	return "MultipleChoices";
        if(aStatus==NoContent)
        	return "NoContent";
        if(aStatus==NonAuthoritativeInformation)
        	return "NonAuthoritativeInformation";
        if(aStatus==NotAcceptable)
        	return "NotAcceptable";
        if(aStatus==NotFound)
        	return "NotFound";
        if(aStatus==NotImplemented)
        	return "NotImplemented";
        if(aStatus==NotModified)
        	return "NotModified";
        if(aStatus==OK)
        	return "OK";
        if(aStatus==PartialContent)
        	return "PartialContent";
        if(aStatus==PaymentRequired)
        	return "PaymentRequired";
        if(aStatus==PreconditionFailed)
        	return "PreconditionFailed";
        if(aStatus==ProxyAuthenticationRequired)
        	return "ProxyAuthenticationRequired";
        if(aStatus==Redirect)
        	return "Redirect";
        if(aStatus==RedirectMethod)
        	return "RedirectMethod";
        if(aStatus==RequestEntityTooLarge)
        	return "RequestEntityTooLarge";
        if(aStatus==RequestTimeout)
        	return "RequestTimeout";
        if(aStatus==RequestUriTooLong)
        	return "RequestUriTooLong";
        if(aStatus==ResetContent)
        	return "ResetContent";
        if(aStatus==SeeOther)
        	return "SeeOther";
        if(aStatus==ServiceUnavailable)
        	return "ServiceUnavailable";
        if(aStatus==Unauthorized)
        	return "Unauthorized";
        if(aStatus==UnsupportedMediaType)
        	return "UnsupportedMediaType";
        if(aStatus==UseProxy)
        	return "UseProxy";
        else
        	return "Unknown";

    }

    /**
     * Maps an exact, case-sensitive constant name to its code. Alias names give the shared code,
     * so "Redirect" and "Found" both give 302. A null argument throws NullPointerException at the
     * first equals call, and any other unmatched name throws IllegalArgumentException.
     */
    public static int parse(String aValue)
        throws IllegalArgumentException
    {
        // The codes below are literals, not the constants above. Changing a constant's value needs
        // the matching literal here and in the overload below changed too.
        if(aValue.equals("Accepted"))
        	return 202;
        if(aValue.equals("Ambiguous"))
        	return 300;
        if(aValue.equals("BadGateway"))
        	return 502;
        if(aValue.equals("BadRequest"))
        	return 400;
        if(aValue.equals("Conflict"))
        	return 409;
        if(aValue.equals("Created"))
        	return 201;
        if(aValue.equals("Forbidden"))
        	return 403;
        if(aValue.equals("Found"))
        	return 302;
        if(aValue.equals("GatewayTimeout"))
        	return 504;
        if(aValue.equals("Gone"))
        	return 410;
        if(aValue.equals("HttpVersionNotSupported"))
        	return 505;
        if(aValue.equals("InternalServerError"))
        	return 500;
        if(aValue.equals("LengthRequired"))
        	return 411;
        if(aValue.equals("MethodNotAllowed"))
        	return 405;
        if(aValue.equals("MovedPermanently"))
        	return 301;
        if(aValue.equals("MultipleChoices"))
        	return 300;
        if(aValue.equals("NoContent"))
        	return 204;
        if(aValue.equals("NonAuthoritativeInformation"))
        	return 203;
        if(aValue.equals("NotAcceptable"))
        	return 406;
        if(aValue.equals("NotFound"))
        	return 404;
        if(aValue.equals("NotImplemented"))
        	return 501;
        if(aValue.equals("NotModified"))
        	return 304;
        if(aValue.equals("OK"))
        	return 200;
        if(aValue.equals("PartialContent"))
        	return 206;
        if(aValue.equals("PaymentRequired"))
        	return 402;
        if(aValue.equals("PreconditionFailed"))
        	return 412;
        if(aValue.equals("ProxyAuthenticationRequired"))
        	return 407;
        if(aValue.equals("Redirect"))
        	return 302;
        if(aValue.equals("RedirectMethod"))
        	return 303;
        if(aValue.equals("RequestEntityTooLarge"))
        	return 413;
        if(aValue.equals("RequestTimeout"))
        	return 408;
        if(aValue.equals("RequestUriTooLong"))
        	return 414;
        if(aValue.equals("ResetContent"))
        	return 205;
        if(aValue.equals("SeeOther"))
        	return 303;
        if(aValue.equals("ServiceUnavailable"))
        	return 503;
        if(aValue.equals("Unauthorized"))
        	return 401;
        if(aValue.equals("UnsupportedMediaType"))
        	return 415;
        if(aValue.equals("UseProxy"))
        	return 305;
        // "Unknown" is accepted and yields -1 instead of throwing, so the fallback text of
        // toString parses back. Even so, parse(toString(307)) returns -1, not 307.
        if(aValue.equals("Unknown"))
        {
        	return -1;
        } else
        {
            throw new IllegalArgumentException("Unknown constant for type HttpStatusCode: " + aValue);
        }
    }

    /**
     * With aCheckCase true, names match ignoring case, so "notfound" gives 404. With false, this
     * defers to the exact-match parse above. Null and unmatched input fail the same way as there.
     */
    public static int parse(String aValue, boolean aCheckCase)
        throws IllegalArgumentException
    {
        if(!aCheckCase)
        {
            return parse(aValue);
        }
        if(aValue.equalsIgnoreCase("Accepted"))
        	return 202;
        if(aValue.equalsIgnoreCase("Ambiguous"))
        	return 300;
        if(aValue.equalsIgnoreCase("BadGateway"))
        	return 502;
        if(aValue.equalsIgnoreCase("BadRequest"))
        	return 400;
        if(aValue.equalsIgnoreCase("Conflict"))
        	return 409;
        if(aValue.equalsIgnoreCase("Created"))
        	return 201;
        if(aValue.equalsIgnoreCase("Forbidden"))
        	return 403;
        if(aValue.equalsIgnoreCase("Found"))
        	return 302;
        if(aValue.equalsIgnoreCase("GatewayTimeout"))
        	return 504;
        if(aValue.equalsIgnoreCase("Gone"))
        	return 410;
        if(aValue.equalsIgnoreCase("HttpVersionNotSupported"))
        	return 505;
        if(aValue.equalsIgnoreCase("InternalServerError"))
        	return 500;
        if(aValue.equalsIgnoreCase("LengthRequired"))
        	return 411;
        if(aValue.equalsIgnoreCase("MethodNotAllowed"))
        	return 405;
        if(aValue.equalsIgnoreCase("MovedPermanently"))
        	return 301;
        if(aValue.equalsIgnoreCase("MultipleChoices"))
        	return 300;
        if(aValue.equalsIgnoreCase("NoContent"))
        	return 204;
        if(aValue.equalsIgnoreCase("NonAuthoritativeInformation"))
        	return 203;
        if(aValue.equalsIgnoreCase("NotAcceptable"))
        	return 406;
        if(aValue.equalsIgnoreCase("NotFound"))
        	return 404;
        if(aValue.equalsIgnoreCase("NotImplemented"))
        	return 501;
        if(aValue.equalsIgnoreCase("NotModified"))
        	return 304;
        if(aValue.equalsIgnoreCase("OK"))
        	return 200;
        if(aValue.equalsIgnoreCase("PartialContent"))
        	return 206;
        if(aValue.equalsIgnoreCase("PaymentRequired"))
        	return 402;
        if(aValue.equalsIgnoreCase("PreconditionFailed"))
        	return 412;
        if(aValue.equalsIgnoreCase("ProxyAuthenticationRequired"))
        	return 407;
        if(aValue.equalsIgnoreCase("Redirect"))
        	return 302;
        if(aValue.equalsIgnoreCase("RedirectMethod"))
        	return 303;
        if(aValue.equalsIgnoreCase("RequestEntityTooLarge"))
        	return 413;
        if(aValue.equalsIgnoreCase("RequestTimeout"))
        	return 408;
        if(aValue.equalsIgnoreCase("RequestUriTooLong"))
        	return 414;
        if(aValue.equalsIgnoreCase("ResetContent"))
        	return 205;
        if(aValue.equalsIgnoreCase("SeeOther"))
        	return 303;
        if(aValue.equalsIgnoreCase("ServiceUnavailable"))
        	return 503;
        if(aValue.equalsIgnoreCase("Unauthorized"))
        	return 401;
        if(aValue.equalsIgnoreCase("UnsupportedMediaType"))
        	return 415;
        if(aValue.equalsIgnoreCase("UseProxy"))
        	return 305;
        if(aValue.equalsIgnoreCase("Unknown"))
        	return -1;
        else
        {
            throw new IllegalArgumentException("Unknown constant for type HttpStatusCode: " + aValue);
        }
    }

    public static String[] getNames()
    {
    	// A new array is built on every call, so callers may modify it freely. It lists all 39
    	// names in the same order the lookups check them, alias names included, with "Unknown"
    	// last. MultipleChoices, Redirect and SeeOther parse to codes whose toString gives a
    	// different name.
    	return new String [] { "Accepted", "Ambiguous", "BadGateway", "BadRequest", "Conflict", "Created", "Forbidden", "Found", "GatewayTimeout", "Gone", "HttpVersionNotSupported", "InternalServerError", "LengthRequired", "MethodNotAllowed", "MovedPermanently", "MultipleChoices", "NoContent", "NonAuthoritativeInformation", "NotAcceptable", "NotFound", "NotImplemented", "NotModified", "OK", "PartialContent", "PaymentRequired", "PreconditionFailed", "ProxyAuthenticationRequired", "Redirect", "RedirectMethod", "RequestEntityTooLarge", "RequestTimeout", "RequestUriTooLong", "ResetContent", "SeeOther", "ServiceUnavailable", "Unauthorized", "UnsupportedMediaType", "UseProxy", "Unknown" };
    	
    }

}
