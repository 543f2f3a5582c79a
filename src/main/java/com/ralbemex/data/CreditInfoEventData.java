package com.ralbemex.data;

import android.os.Bundle;

import com.ralbemex.financetool.CIBaseFragment;
import com.ralbemex.financetool.CreditInfoMainActivity.ActionType;
import com.ralbemex.financetool.CreditInfoMainActivity.FlowSource;

/**
 * What a credit step tells its observer: where it came from, what should happen next (null when
 * the answers were accepted) and the values for the next step.
 */
public class CreditInfoEventData {
    private FlowSource source;
    private CIBaseFragment fragment;
    private ActionType action;
    private Bundle bundle;

    public CreditInfoEventData(FlowSource source, CIBaseFragment fragment, ActionType action, Bundle bundle) {
        this.source = source;
        this.fragment = fragment;
        this.action = action;
        this.bundle = bundle;
    }

    public FlowSource getSource() {
        return source;
    }

    public CIBaseFragment getFragment() {
        return fragment;
    }

    public ActionType getAction() {
        return action;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
