// Stand-in for the Kotlin runtime's platform implementations (renamed b8.a_2): a(cause, exception)
// attaches exception to cause as suppressed, which platforms older than SDK 19 cannot, so this
// base leaves it unattached; compat.SuppressionCompat overrides it where the platform can.
package b8;

public class a_2 {

    public void a(Throwable cause, Throwable exception) {
    }
}
