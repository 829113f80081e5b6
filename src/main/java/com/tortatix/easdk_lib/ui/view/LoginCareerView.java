/*
 * A clickable text row showing a player id; a click is forwarded with the position given in
 * setData.
 */
package com.tortatix.easdk_lib.ui.view;

import android.content.Context;
import android.widget.TextView;

import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_lib.bean.PlayerBean;

/**
 * One player entry of the player choice; a tap reports the entry's position.
 */
public class LoginCareerView extends TextView {

    public interface OnPlayerClickListener {
        void onItemClick(int position);
    }

    private OnPlayerClickListener listener;

    /**
     * Stays 0 until setData runs, so a tap before then reports position 0.
     */
    private int position;

    public LoginCareerView(Context context) {
        super(context);
        setPadding(32, 24, 32, 24);
        setBackgroundResource(ResourceUtils.getDrawableId(context, "ea_sdk_login_red_white_selector"));
        // With no listener set, taps do nothing.
        setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClick(position);
            }
        });
    }

    public void setOnClickItemListener(OnPlayerClickListener listener) {
        this.listener = listener;
    }

    /**
     * Call again whenever the row shows another player, so the reported position follows the shown
     * player.
     */
    public void setData(PlayerBean player, int position) {
        this.position = position;
        setText(player.getPlayerId());
    }
}
