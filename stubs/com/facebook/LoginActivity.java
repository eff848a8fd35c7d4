// Stand-in for the Facebook SDK 3.x sign-in screen, which the SDK's LoginButton starts for a
// result. Sign-in is not rebuilt: it answers at once that the user signed in, and
// UiLifecycleHelper.onActivityResult opens the active session with a stand-in access token.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class LoginActivity extends Activity {

    public static final int REQUEST_CODE = 0xFACE;

    @Override
    protected void onCreate(Bundle inSavedInstanceState) {
        super.onCreate(inSavedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
