package ixtazo.hubedition.runtimeplatform;

/**
 * The updated tree is passed back through the vs field of the out-params.
 */
public interface IUpdateViewState
{
	/// <summary>
	/// Updates the view state tree through the given out parameters.
	/// </summary>

	boolean updateViewStateTree(IUpdateViewState_UpdateViewStateTreeOutParams outParams);
	
	public Object getViewStateObj();
}
