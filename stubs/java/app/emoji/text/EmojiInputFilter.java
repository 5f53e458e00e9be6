// Stand-in for androidx's emoji input filter (renamed here). Without the emoji library's font data
// there are no emoji spans to add, so input passes unchanged.
package app.emoji.text;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

public class EmojiInputFilter implements InputFilter {

    public final TextView textView;

    public EmojiInputFilter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        return null;
    }
}
