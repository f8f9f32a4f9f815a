/*
 * Maps integer HTTP status codes to fixed names and back, using plain int constants rather than an
 * enum. toString walks a chain of equality tests and falls back to "Unknown", while the two parse
 * methods walk the same names as string comparisons and throw IllegalArgumentException when
 * nothing matches. getNames lists every name the parsers accept. Because several names share one
 * code, the name-to-code direction is many-to-one: parse(toString(c)) gives back c for every
 * constant, but toString(parse(n)) can return a name other than n.
 */
package ixtazo.hubedition.http;

/**
 * Codes are plain ints, so any int can be passed to toString, and values not listed here come back
 * as "Unknown".
 */
public final class HttpStatusCode
{
    /**
     * The table covers 200 to 206, 300 to 305, 400 to 415 and 500 to 505, with no 1xx entries.
     */
    public static final int OK = 200;
    public static final int Created = 201;
    public static final int Accepted = 202;
    public static final int NonAuthoritativeInformation = 203;
    public static final int NoContent = 204;
    public static final int ResetContent = 205;
    public static final int PartialContent = 206;
    public static final int MultipleChoices = 300;
    /**
     * Shares 300 with MultipleChoices, and parse accepts either name. toString reports "Ambiguous"
     * for 300 because that test comes earlier.
     */
    public static final int Ambiguous = 300;
    public static final int MovedPermanently = 301;
    public static final int Found = 302;
    /**
     * Shares 302 with Found. toString returns "Found" for 302 since that check comes first, yet
     * parse("Redirect") still yields 302.
     */
    public static final int Redirect = 302;
    public static final int RedirectMethod = 303;
    /**
     * Shares 303 with RedirectMethod, and toString returns "RedirectMethod" for 303 because that
     * check precedes SeeOther.
     */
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
     * A sentinel outside the HTTP range. toString has no test for it and reaches "Unknown" through
     * its final fallback, and parse("Unknown") returns it instead of throwing.
     */
    public static final int Unknown = -1;

    /**
     * Returns the name of a code by testing each constant in the order below, and any unlisted
     * value, for example 100 or 418, yields "Unknown". HttpWebResponse's protected constructor
     * fills its status description from this method, so a response built that way with 302
     * describes itself as "Found".
     */
    public static String toString(int aStatus)
    {
        // Codes shared by several names resolve to the first name checked
        if(aStatus==Accepted)
        	return "Accepted";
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
        // The else belongs to this last test only, so every value that failed all earlier checks,
        // including -1, ends up here.
        if(aStatus==UseProxy)
        	return "UseProxy";
        else
        	return "Unknown";

    }

    /**
     * Matches the name exactly, case included, and returns its code. A null argument raises
     * NullPointerException from the first equals call rather than IllegalArgumentException.
     * "Ambiguous" and "MultipleChoices" both give 300.
     */
    public static int parse(String aValue)
        throws IllegalArgumentException
    {
        if(aValue.equals("Accepted"))
        	return Accepted;
        if(aValue.equals("Ambiguous"))
        	return Ambiguous;
        if(aValue.equals("BadGateway"))
        	return BadGateway;
        if(aValue.equals("BadRequest"))
        	return BadRequest;
        if(aValue.equals("Conflict"))
        	return Conflict;
        if(aValue.equals("Created"))
        	return Created;
        if(aValue.equals("Forbidden"))
        	return Forbidden;
        if(aValue.equals("Found"))
        	return Found;
        if(aValue.equals("GatewayTimeout"))
        	return GatewayTimeout;
        if(aValue.equals("Gone"))
        	return Gone;
        if(aValue.equals("HttpVersionNotSupported"))
        	return HttpVersionNotSupported;
        if(aValue.equals("InternalServerError"))
        	return InternalServerError;
        if(aValue.equals("LengthRequired"))
        	return LengthRequired;
        if(aValue.equals("MethodNotAllowed"))
        	return MethodNotAllowed;
        if(aValue.equals("MovedPermanently"))
        	return MovedPermanently;
        if(aValue.equals("MultipleChoices"))
        	return MultipleChoices;
        if(aValue.equals("NoContent"))
        	return NoContent;
        if(aValue.equals("NonAuthoritativeInformation"))
        	return NonAuthoritativeInformation;
        if(aValue.equals("NotAcceptable"))
        	return NotAcceptable;
        if(aValue.equals("NotFound"))
        	return NotFound;
        if(aValue.equals("NotImplemented"))
        	return NotImplemented;
        if(aValue.equals("NotModified"))
        	return NotModified;
        if(aValue.equals("OK"))
        	return OK;
        if(aValue.equals("PartialContent"))
        	return PartialContent;
        if(aValue.equals("PaymentRequired"))
        	return PaymentRequired;
        if(aValue.equals("PreconditionFailed"))
        	return PreconditionFailed;
        if(aValue.equals("ProxyAuthenticationRequired"))
        	return ProxyAuthenticationRequired;
        if(aValue.equals("Redirect"))
        	return Redirect;
        if(aValue.equals("RedirectMethod"))
        	return RedirectMethod;
        if(aValue.equals("RequestEntityTooLarge"))
        	return RequestEntityTooLarge;
        if(aValue.equals("RequestTimeout"))
        	return RequestTimeout;
        if(aValue.equals("RequestUriTooLong"))
        	return RequestUriTooLong;
        if(aValue.equals("ResetContent"))
        	return ResetContent;
        if(aValue.equals("SeeOther"))
        	return SeeOther;
        if(aValue.equals("ServiceUnavailable"))
        	return ServiceUnavailable;
        if(aValue.equals("Unauthorized"))
        	return Unauthorized;
        if(aValue.equals("UnsupportedMediaType"))
        	return UnsupportedMediaType;
        if(aValue.equals("UseProxy"))
        	return UseProxy;
        // The sentinel name is accepted here, so only strings matching none of the names in
        // getNames reach the throw.
        if(aValue.equals("Unknown"))
        {
        	return Unknown;
        } else
        {
            // The message carries the rejected text. For example, "ok" gives "Unknown constant for
            // type HttpStatusCode: ok" because this variant is case-sensitive.
            throw new IllegalArgumentException("Unknown constant for type HttpStatusCode: " + aValue);
        }
    }

    /**
     * With aIgnoreCase true, names match ignoring case, so "notfound" gives 404. With false, this
     * defers to the exact-match parse above. Null and unmatched input fail the same way as there.
     */
    public static int parse(String aValue, boolean aIgnoreCase)
        throws IllegalArgumentException
    {
        // Delegating keeps the case-sensitive path in one method, and only a true flag continues
        // into the case-insensitive chain below.
        if(!aIgnoreCase)
        {
            return parse(aValue);
        }
        // Test order cannot change the result here, since no two names are equal when case is
        // ignored. For example, "redirect" and "REDIRECT" both give 302.
        if(aValue.equalsIgnoreCase("Accepted"))
        	return Accepted;
        if(aValue.equalsIgnoreCase("Ambiguous"))
        	return Ambiguous;
        if(aValue.equalsIgnoreCase("BadGateway"))
        	return BadGateway;
        if(aValue.equalsIgnoreCase("BadRequest"))
        	return BadRequest;
        if(aValue.equalsIgnoreCase("Conflict"))
        	return Conflict;
        if(aValue.equalsIgnoreCase("Created"))
        	return Created;
        if(aValue.equalsIgnoreCase("Forbidden"))
        	return Forbidden;
        if(aValue.equalsIgnoreCase("Found"))
        	return Found;
        if(aValue.equalsIgnoreCase("GatewayTimeout"))
        	return GatewayTimeout;
        if(aValue.equalsIgnoreCase("Gone"))
        	return Gone;
        if(aValue.equalsIgnoreCase("HttpVersionNotSupported"))
        	return HttpVersionNotSupported;
        if(aValue.equalsIgnoreCase("InternalServerError"))
        	return InternalServerError;
        if(aValue.equalsIgnoreCase("LengthRequired"))
        	return LengthRequired;
        if(aValue.equalsIgnoreCase("MethodNotAllowed"))
        	return MethodNotAllowed;
        if(aValue.equalsIgnoreCase("MovedPermanently"))
        	return MovedPermanently;
        if(aValue.equalsIgnoreCase("MultipleChoices"))
        	return MultipleChoices;
        if(aValue.equalsIgnoreCase("NoContent"))
        	return NoContent;
        if(aValue.equalsIgnoreCase("NonAuthoritativeInformation"))
        	return NonAuthoritativeInformation;
        if(aValue.equalsIgnoreCase("NotAcceptable"))
        	return NotAcceptable;
        if(aValue.equalsIgnoreCase("NotFound"))
        	return NotFound;
        if(aValue.equalsIgnoreCase("NotImplemented"))
        	return NotImplemented;
        if(aValue.equalsIgnoreCase("NotModified"))
        	return NotModified;
        if(aValue.equalsIgnoreCase("OK"))
        	return OK;
        if(aValue.equalsIgnoreCase("PartialContent"))
        	return PartialContent;
        if(aValue.equalsIgnoreCase("PaymentRequired"))
        	return PaymentRequired;
        if(aValue.equalsIgnoreCase("PreconditionFailed"))
        	return PreconditionFailed;
        if(aValue.equalsIgnoreCase("ProxyAuthenticationRequired"))
        	return ProxyAuthenticationRequired;
        if(aValue.equalsIgnoreCase("Redirect"))
        	return Redirect;
        if(aValue.equalsIgnoreCase("RedirectMethod"))
        	return RedirectMethod;
        if(aValue.equalsIgnoreCase("RequestEntityTooLarge"))
        	return RequestEntityTooLarge;
        if(aValue.equalsIgnoreCase("RequestTimeout"))
        	return RequestTimeout;
        if(aValue.equalsIgnoreCase("RequestUriTooLong"))
        	return RequestUriTooLong;
        if(aValue.equalsIgnoreCase("ResetContent"))
        	return ResetContent;
        if(aValue.equalsIgnoreCase("SeeOther"))
        	return SeeOther;
        if(aValue.equalsIgnoreCase("ServiceUnavailable"))
        	return ServiceUnavailable;
        if(aValue.equalsIgnoreCase("Unauthorized"))
        	return Unauthorized;
        if(aValue.equalsIgnoreCase("UnsupportedMediaType"))
        	return UnsupportedMediaType;
        if(aValue.equalsIgnoreCase("UseProxy"))
        	return UseProxy;
        // "unknown" in any case returns -1, the same sentinel toString falls back to.
        if(aValue.equalsIgnoreCase("Unknown"))
        	return Unknown;
        else
        {
            throw new IllegalArgumentException("Unknown constant for type HttpStatusCode: " + aValue);
        }
    }

    /**
     * Builds a new array on every call, so a caller can reorder or overwrite it without affecting
     * later calls. It holds 39 names, one per constant, in the order the parsers test them, and
     * each one passed to parse(String) returns a code rather than throwing.
     */
    public static String[] getNames()
    {
    	return new String [] { "Accepted", "Ambiguous", "BadGateway", "BadRequest", "Conflict", "Created", "Forbidden", "Found", "GatewayTimeout", "Gone", "HttpVersionNotSupported", "InternalServerError", "LengthRequired", "MethodNotAllowed", "MovedPermanently", "MultipleChoices", "NoContent", "NonAuthoritativeInformation", "NotAcceptable", "NotFound", "NotImplemented", "NotModified", "OK", "PartialContent", "PaymentRequired", "PreconditionFailed", "ProxyAuthenticationRequired", "Redirect", "RedirectMethod", "RequestEntityTooLarge", "RequestTimeout", "RequestUriTooLong", "ResetContent", "SeeOther", "ServiceUnavailable", "Unauthorized", "UnsupportedMediaType", "UseProxy", "Unknown" };
    	
    }

}
