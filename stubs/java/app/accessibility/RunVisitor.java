// Stand-in for androidx's AccessibilityNodeInfoCompat (renamed here): performs an action on the
// accessibility node that it wraps.
package app.accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

public class RunVisitor {

    public final AccessibilityNodeInfo info;

    public RunVisitor(AccessibilityNodeInfo info) {
        this.info = info;
    }

    public boolean performAction(int action, Bundle arguments) {
        return info.performAction(action, arguments);
    }
}
