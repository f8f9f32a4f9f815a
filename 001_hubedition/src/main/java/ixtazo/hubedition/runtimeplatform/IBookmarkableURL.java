package ixtazo.hubedition.runtimeplatform;

/**
 * <summary>Provides a bookmarkable URL.</summary>
 */
public interface IBookmarkableURL
{
	// <summary> Gets the bookmarkable URL.</summary> 
	public String getBookmarkableURL() throws Exception;
}
