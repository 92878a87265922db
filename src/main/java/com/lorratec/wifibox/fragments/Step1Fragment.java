package com.lorratec.wifibox.fragments;

import com.calvilia.inject.annotation.InjectContentView;
import com.lorratec.wifibox.R;

/**
 * Step 1 of ManuallyFragment's direct (AP) connection guide.
 */
@InjectContentView(layout = R.layout.fragment_step1)
public class Step1Fragment extends Fragment {
}
