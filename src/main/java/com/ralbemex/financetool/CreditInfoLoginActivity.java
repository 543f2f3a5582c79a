/*
 * A subclass of BaseActivity that adds nothing to its base.
 */
package com.ralbemex.financetool;

public class CreditInfoLoginActivity extends BaseActivity {
}
