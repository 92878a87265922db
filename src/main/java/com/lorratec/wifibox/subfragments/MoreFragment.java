/*
 * An empty placeholder page: it only calls BaseContainerFragment's onCreate and adds no view or
 * behaviour of its own.
 */
package com.lorratec.wifibox.subfragments;

import android.os.Bundle;

import com.lorratec.wifibox.fragments.BaseContainerFragment;
import com.lorratec.wifibox.ftp.Iconst;

public class MoreFragment extends BaseContainerFragment implements Iconst{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
