/*
 * A record widget that adds no behaviour of its own.
 */
package ixtazo.hubedition.runtimeplatform.web;

public class ShowRecordRtWidget extends RecordRtWidget {
	public ShowRecordRtWidget(){
		super();
	}
}
