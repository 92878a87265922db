/*
 * Hosts the camera page inside a container fragment. onCreateView inflates
 * base_container_framelayout once and then reuses it. onActivityCreated sets the header and, if
 * the tab is already visible, adds PhotographFragment through replaceFragment. setUserVisibleHint
 * covers the other order, when the tab becomes visible after the view exists, and forwards every
 * visibility change to the child once it exists. The null check in initView keeps the child from
 * being added twice.
 */
package com.lorratec.wifibox.midfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorratec.wifibox.R;
import com.lorratec.wifibox.fragments.BaseContainerFragment;
import com.lorratec.wifibox.subfragments.PhotographFragment;

/**
 * Camera tab (page 3) of MainFragment's pager. Like MidStoryFragment and MidMusicFragment it keeps
 * its view across recreation; it puts PhotographFragment into its child container when the tab is
 * first shown, and passes the tab's visibility on to it.
 */
public class MidPhotographFragment extends BaseContainerFragment {
    private View rootView;
    private PhotographFragment mPhotographFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated with a null parent because the same view is handed back on later calls.
            rootView = inflater.inflate(R.layout.base_container_framelayout, null);
        }
        // A reused view may still be attached to the previous container; it must be detached
        // before it is returned, or attaching it again would throw.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView.findViewById(R.id.id_title2).setVisibility(View.GONE);
        rootView.findViewById(R.id.id_tv_right).setVisibility(View.INVISIBLE);
        ((TextView) rootView.findViewById(R.id.id_tv_center)).setText(R.string.text_tab_take);
        if (getUserVisibleHint()) {
            initView();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isAdded() && getView() != null) {
            initView();
        }
        if (mPhotographFragment != null) {
            mPhotographFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    private void initView() {
        if (mPhotographFragment == null) {
            mPhotographFragment = new PhotographFragment();
            replaceFragment(mPhotographFragment, false);
        }
    }
}
