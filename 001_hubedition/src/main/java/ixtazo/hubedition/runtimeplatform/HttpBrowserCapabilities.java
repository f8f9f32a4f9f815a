/*
 * Exposes a browser type derived from the request's user-agent header and looks up capabilities by
 * name. The type is fixed in the constructor: "IE6" only when the header contains ".NET CLR
 * 1.1.4322", otherwise, including when the header is absent, "Netscape7". get accepts only the
 * case-sensitive name "Type" and throws for any other.
 */
package ixtazo.hubedition.runtimeplatform;

import java.util.HashSet;

import javax.servlet.http.HttpServletRequest;

public class HttpBrowserCapabilities {
	
	protected HttpServletRequest req;
	
	private static HashSet supportedCapabilities;
	
	protected String type;
		
	static{
		supportedCapabilities = new HashSet();
		supportedCapabilities.add("Type");
	}
	
	public HttpBrowserCapabilities(HttpServletRequest req){
		this.req=req;		
		//user-agent
		String userAgent = req.getHeader("user-agent");
		if (userAgent != null && userAgent.indexOf(".NET CLR 1.1.4322")>=0){
		    type = "IE6";
		}else{
		    type = "Netscape7";
		}
	}
	
	public String getType(){
		return type;
	}

	
	public String get(String capability){
		if (!supportedCapabilities.contains(capability)){
			throw new IllegalArgumentException("Unsupported browser capability:"+capability);
		}
		if (capability.equals("Type")){
			return this.getType();
		}else{
			// only "Type" is supported
			return null;
		}
		
	}
}
