/*
 * Lists each privacy contract held by SdkManager as a title with its link, and on agreement
 * reports it to the server, stores it and lets the login go on. createView reads the state that
 * initData loaded, so initData has to have run first.
 */
package com.tortatix.easdk_lib.ui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_lib.SdkManager;
import com.tortatix.easdk_lib.bean.PrivacyStateBean;
import com.tortatix.easdk_lib.cache.PreferenceHelper;
import com.tortatix.easdk_lib.net.PhoneApi;
import com.tortatix.easdk_lib.net.observer2.SimpleBgObserver;

/**
 * Shows the privacy contracts; agreeing tells the server, keeps the agreement and lets the
 * waiting login go on.
 */
public class FragmentLegalTerms extends BaseFragment {

    public interface Callback {
        void onComplete();
    }

    @ViewMapping(str_ID = "ea_legal_terms_title_view", type = "id")
    private SdkHeadTitleView titleView;

    @ViewMapping(str_ID = "ea_legal_terms_list", type = "id")
    private LinearLayout termsLayout;

    @ViewMapping(str_ID = "ea_legal_terms_agree", type = "id")
    private Button agreeButton;

    private PrivacyStateBean privacyState;

    @Override
    protected void initData() {
        privacyState = SdkManager.getInstance().getPrivacyState();
    }

    @Override
    protected View createView(View parent) {
        View root = inflateView("ea_fragment_legal_terms");
        titleView.setTitleText(ResourceUtils.getString(activity, "ea_lib_legal_terms_title"));
        // Each contract becomes a plain text row; the link is shown as text, not made clickable.
        for (PrivacyStateBean.Contract contract : privacyState.getPrivacyContract()) {
            TextView item = new TextView(activity);
            item.setText(contract.getTitle() + "\n" + contract.getUrl());
            item.setPadding(0, 8, 0, 8);
            termsLayout.addView(item);
        }
        agreeButton.setOnClickListener(view -> agree());
        return root;
    }

    /**
     * The server call is not awaited; the stored agreement and SdkManager's flag are set at once,
     * so they hold here whatever the request's outcome.
     */
    private void agree() {
        PhoneApi.readPrivacy(activity).subscribe(new SimpleBgObserver(activity));
        PreferenceHelper.setLegalTermsAgreed(activity);
        SdkManager.getInstance().setPrivacyRead(true);
        // The screen is finished before onPrivacyChecked, so whatever that starts opens while this
        // activity is already closing.
        activity.finish();
        SdkManager.getInstance().onPrivacyChecked();
    }
}
