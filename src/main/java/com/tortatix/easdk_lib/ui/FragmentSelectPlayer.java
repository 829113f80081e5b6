/*
 * Shows one clickable row per player in the CommonLoginBean held by SdkManager and logs in the one
 * the user taps. initData fetches the bean, createView builds the rows from it, and a tap calls
 * PhoneApi.playerLogin with that bean's login id, type and token. On success the activity closes.
 */
package com.tortatix.easdk_lib.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_base.utils.ViewMappingUtils;
import com.tortatix.easdk_lib.SdkManager;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.PlayerBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.ea.LoginHelper;
import com.tortatix.easdk_lib.net.PhoneApi;
import com.tortatix.easdk_lib.net.observer2.BasePlayerLoginObserver;
import com.tortatix.easdk_lib.ui.view.LoginCareerView;

import java.util.List;

public class FragmentSelectPlayer extends BaseFragment {

    @ViewMapping(str_ID = "ea_select_header_view", type = "id")
    private SdkHeadTitleView headerView;

    @ViewMapping(str_ID = "ea_select_player_layout", type = "id")
    private LinearLayout playerLayout;

    private CommonLoginBean loginBean;

    private RelativeLayout rootLayout;

    /**
     * Builds the rows while creating the view, so the rows reflect loginBean as it is at that
     * moment; a null bean gives an empty list.
     */
    @Override
    protected View createView(View parent) {
        beforeCreateView();
        rootLayout = (RelativeLayout) activity.getLayoutInflater().inflate(ResourceUtils.getLayoutId(activity, "ea_select_player_view"), null);
        ViewMappingUtils.bind(this, rootLayout);
        initPlayerList();
        return rootLayout;
    }

    @Override
    protected void initData() {
        loginBean = SdkManager.getInstance().getCommonLoginBean();
    }

    /**
     * On a successful player login, the base observer's message is shown first, then LoginHelper
     * is told and the activity finishes.
     */
    private void loginWithPlayer(CommonLoginBean loginResult, String playerId) {
        PhoneApi.playerLogin(activity, loginResult.getLoginId(), loginResult.getLoginType(), playerId,
            loginResult.getToken(), "user")
            .subscribe(new BasePlayerLoginObserver(activity) {

                @Override
                protected String getTag() {
                    return FragmentSelectPlayer.this.toString();
                }

                @Override
                protected void showLoggedInMessage(PlayerLoginResultBean bean) {
                    super.showLoggedInMessage(bean);
                    LoginHelper.onPlayerLoginSuccess(bean);
                    activity.finish();
                }
            });
    }

    private void initPlayerList() {
        headerView.setTitleText(ResourceUtils.getString(activity, "ea_lib_select_player_hint_text"));
        headerView.setLeftVisibility(View.VISIBLE);
        headerView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                goBack();
            }

            @Override
            public void clickNavClose() {

            }
        });

        // Clearing first means a rebuild never duplicates rows.
        playerLayout.removeAllViews();

        if (loginBean != null && loginBean.getPlayerList().size() > 0) {
            final List<PlayerBean> players = loginBean.getPlayerList();
            for (int i = 0; i < players.size(); i++) {
                LoginCareerView careerView = new LoginCareerView(activity);
                // Each row is given its index through setData and returns it as position, which
                // the listener uses to look up the player in the captured list.
                careerView.setOnClickItemListener(new LoginCareerView.OnPlayerClickListener() {

                    @Override
                    public void onItemClick(int position) {
                        loginWithPlayer(loginBean, players.get(position).getPlayerId());
                    }

                });
                careerView.setData(players.get(i), i);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) careerView.getLayoutParams();
                // A freshly constructed view may have no layout params yet, so wrap-content params
                // are created in that case.
                if (params == null) {
                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // Every row except the first gets a left margin of 100 pixels, spacing the rows
                // apart along the layout.
                if (i != 0) {
                    params.leftMargin = 100;
                }
                careerView.setLayoutParams(params);
                playerLayout.addView(careerView);
            }
        }
    }

}
