// Stand-in for the Facebook SDK 3.x LoginButton: a plain button, since sign-in is not rebuilt.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class LoginButton extends Button {

    public LoginButton(Context inContext, AttributeSet inAttrs) {
        super(inContext, inAttrs);
    }
}
