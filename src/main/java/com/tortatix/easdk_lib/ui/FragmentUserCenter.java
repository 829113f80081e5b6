/*
 * Shows the current player's id from SdkManager and opens the phone-change screen in the same
 * activity.
 */
package com.tortatix.easdk_lib.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_lib.SdkManager;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;

/**
 * The user centre: the logged-in player's id and the way to change the account's phone.
 */
public class FragmentUserCenter extends BaseFragment {

    @ViewMapping(str_ID = "ea_user_center_title_view", type = "id")
    private SdkHeadTitleView titleView;

    @ViewMapping(str_ID = "ea_user_center_player_id", type = "id")
    private TextView playerIdText;

    @ViewMapping(str_ID = "ea_user_center_change_phone", type = "id")
    private Button changePhoneButton;

    private PlayerLoginResultBean player;

    @Override
    protected void initData() {
        // Read once; a later login shows only when the fragment is built again. createView calls
        // getPlayerId on it, so a player must be logged in before this screen opens.
        player = SdkManager.getInstance().getPlayerLoginResult();
    }

    @Override
    protected View createView(View parent) {
        View root = inflateView("ea_fragment_user_center");
        titleView.setTitleText(ResourceUtils.getString(activity, "ea_lib_user_center_title"));
        // The id is appended straight after the label string, so any separator has to be part of
        // that string.
        playerIdText.setText(ResourceUtils.getString(activity, "ea_lib_user_center_player_id") + player.getPlayerId());
        changePhoneButton.setOnClickListener(view -> startFragment(FragmentPhoneChange.class, new Bundle()));
        return root;
    }
}
