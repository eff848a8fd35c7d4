// Stand-in for the Facebook SDK 3.x LoginButton, a sign-in stand-in (sign-in is not rebuilt): a
// click makes a session active (a new one when none is) and starts the stand-in sign-in screen,
// com.facebook.LoginActivity, for a result; its answer opens that session (UiLifecycleHelper).
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.LoginActivity;
import com.facebook.Session;

public class LoginButton extends Button {

    public LoginButton(Context inContext, AttributeSet inAttrs) {
        super(inContext, inAttrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View inView) {
                if (Session.getActiveSession() == null) {
                    Session.setActiveSession(new Session(getContext()));
                }
                Activity activity = (Activity) getContext();
                activity.startActivityForResult(new Intent(activity, LoginActivity.class), LoginActivity.REQUEST_CODE);
            }
        });
    }
}
