/*
 * A clickable text span that, when tapped, passes its fixed action to its listener along with a
 * new Bundle holding this span's id under the key ACCESSIBILITY_CLICKABLE_SPAN_ID.
 */
package app.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AccessibleSpan extends ClickableSpan {
	public final int spanId;

	public final RunVisitor listener;
	public final int action;

	public AccessibleSpan(int spanId, RunVisitor listener, int action) {
		super();
		this.spanId = spanId;
		this.listener = listener;
		this.action = action;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.text.style.ClickableSpan#onClick(android.view.View)
	 */
	@Override
	public void onClick(View widget) {
		Bundle arguments = new Bundle();
		arguments.putInt(
			"ACCESSIBILITY_CLICKABLE_SPAN_ID",
			spanId
		);
		// The constructor does not check listener, so a null listener makes every click throw
		// NullPointerException here.
		listener.performAction(action, arguments);
	}
	
}
