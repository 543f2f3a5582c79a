package com.ralbemex.financetool;

import android.support.v4.app.Fragment;

public class FragmentCarTax extends Fragment {
}
