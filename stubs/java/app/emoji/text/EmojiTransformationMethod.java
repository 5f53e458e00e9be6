// Stand-in for androidx's emoji transformation method (renamed here): wraps the view's own
// transformation method, which it applies unchanged (no emoji font data here).
package app.emoji.text;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

public class EmojiTransformationMethod implements TransformationMethod {

    public final TransformationMethod original;

    public EmojiTransformationMethod(TransformationMethod original) {
        this.original = original;
    }

    public TransformationMethod getOriginalTransformationMethod() {
        return original;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return original == null ? source : original.getTransformation(source, view);
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        if (original != null) {
            original.onFocusChanged(view, sourceText, focused, direction, previouslyFocusedRect);
        }
    }
}
