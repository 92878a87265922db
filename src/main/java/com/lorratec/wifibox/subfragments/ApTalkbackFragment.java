/*
 * A talkback page with a single button. Tapping it stores "select" = "true2" in preferences, then
 * broadcasts a MAIN intent with msg 46.
 */
package com.lorratec.wifibox.subfragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorratec.wifibox.R;
import com.lorratec.wifibox.fragments.BaseContainerFragment;
import com.lorratec.wifibox.ftp.Iconst;
import com.lorratec.wifibox.utils.SPUtils;

public class ApTalkbackFragment extends BaseContainerFragment implements Iconst {
    private View mView;
    private Button changeLinkBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // Unlike the other tab pages, it inflates a new view on every onCreateView call and does
         // not cache one.
         mView=inflater.inflate(R.layout.fragment_ap_talkback, container,false);
         initView();
         return mView;
    }

    private void initView() {
        changeLinkBtn= (Button) mView.findViewById(R.id.changelink_btn);
        changeLinkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //change link
                SPUtils.put(getActivity(), "select", "true2");
                // The preference is written before this broadcast is sent.
                Intent  intentChange = new Intent("android.intent.action.MAIN");
                intentChange.putExtra("msg", 46);
                getActivity().sendBroadcast(intentChange);
            }
        });

    }
}
