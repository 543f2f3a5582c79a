/*
 * A Fragment subclass with no members of its own.
 */
package com.ralbemex.financetool;

import android.support.v4.app.Fragment;

public class FragmentTax extends Fragment {
}
