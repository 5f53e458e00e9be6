// Stand-in for androidx's EmojiCompat (renamed e_2): h() tells whether it has been configured.
// This app never configures it, so emoji processing stays off unless a helper bypasses the check.
package androidx.emoji2.text;

public class e_2 {

    public static boolean h() {
        return false;
    }
}
