/*
 * A holder set once by its constructor and read through two getters; the Bundle is the sender's
 * own instance, not a copy.
 */
package com.ralbemex.data;

import android.os.Bundle;

import com.ralbemex.financetool.CIBaseFragment;
import com.ralbemex.financetool.CreditInfoMainActivity.ActionType;
import com.ralbemex.financetool.CreditInfoMainActivity.FlowSource;

/**
 * What a credit step tells its observer: what should happen next (null when the answers were
 * accepted) and the values for the next step.
 */
public class CreditInfoEventData {
    private ActionType action;
    private Bundle bundle;

    public CreditInfoEventData(FlowSource source, CIBaseFragment fragment, ActionType action, Bundle bundle) {
        // action may be null, so a handler must check it before switching on it, or the switch
        // throws NullPointerException.
        this.action = action;
        this.bundle = bundle;
    }

    public ActionType getAction() {
        return action;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
