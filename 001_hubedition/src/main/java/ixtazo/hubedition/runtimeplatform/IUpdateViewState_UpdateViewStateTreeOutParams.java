/*
 * Carries an object through its public field vs to or from IUpdateViewState.updateViewStateTree;
 * the no-argument constructor leaves it null.
 */
package ixtazo.hubedition.runtimeplatform;

public class IUpdateViewState_UpdateViewStateTreeOutParams {
	public IUpdateViewState_UpdateViewStateTreeOutParams()
	{
	}
	
	public IUpdateViewState_UpdateViewStateTreeOutParams(Object   vs_   )
	{
		this.vs = vs_;
	}


	public Object   vs;

}
