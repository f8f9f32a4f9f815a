package ixtazo.hubedition.runtimeplatform;

/**
 * Counterpart of the ASP.NET CacheDependency class; holds no state.
 */
public class CacheDependency {

	/**
	 * The argument is ignored; no dependency is tracked.
	 */
	public CacheDependency(String string) {
	}

}
