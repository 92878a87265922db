package com.lorratec.wifibox.fragments;

import com.calvilia.inject.annotation.InjectContentView;
import com.lorratec.wifibox.R;

/**
 * Step 2 of ManuallyFragment's direct (AP) connection guide.
 */
@InjectContentView(layout = R.layout.fragment_step2)
public class Step2Fragment extends Fragment {
}
