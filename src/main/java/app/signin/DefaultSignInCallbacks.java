/*
 * Callback stub whose onResult does nothing with the result it receives.
 */
package app.signin;

import com.google.android.gms.signin.internal.zak;

public class DefaultSignInCallbacks extends SignInCallbacksStub {

    @Override
    public void onResult(zak result) {

    }

}
