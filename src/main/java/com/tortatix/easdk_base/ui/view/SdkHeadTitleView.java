/*
 * Builds its three children in code in one horizontal row: a back text, the title and a close
 * text. The ids ea_head_back and ea_head_close are resolved by name, so the host app must define
 * them. Clicks check the listener at click time, so setClickHeadListener can come after
 * construction. Without a listener they fall back to the hosting activity.
 */
package com.tortatix.easdk_base.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortatix.easdk_base.common.ResourceUtils;

/**
 * Title bar of the SDK's screens: a back button (hidden until setLeftVisibility), the title and a
 * close button. Without a listener, back goes back and close closes the activity.
 */
public class SdkHeadTitleView extends LinearLayout {

    public interface ClickHeadListener {
        void clickNavBack();

        void clickNavClose();
    }

    private final TextView backView;

    private final TextView titleView;

    private ClickHeadListener listener;

    public SdkHeadTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // The glyph is the only content of the back button.
        backView = addText(context, "ea_head_back", "\u2039", 0);
        backView.setVisibility(GONE);
        // No id; weight 1 lets the title take all the width the two buttons leave.
        titleView = addText(context, null, "", 1);
        TextView closeView = addText(context, "ea_head_close", "\u00d7", 0);
        // Without a listener the view's context must be an Activity, or the cast throws.
        backView.setOnClickListener(v -> {
            if (listener != null) {
                listener.clickNavBack();
            } else {
                ((Activity) getContext()).onBackPressed();
            }
        });
        closeView.setOnClickListener(v -> {
            if (listener != null) {
                listener.clickNavClose();
            } else {
                ((Activity) getContext()).finish();
            }
        });
    }

    private TextView addText(Context context, String idName, String text, float weight) {
        TextView view = new TextView(context);
        if (idName != null) {
            // The id stays unset when idName is null, as for the title.
            view.setId(ResourceUtils.getId(context, idName));
        }
        view.setText(text);
        view.setTextSize(20);
        view.setPadding(24, 16, 24, 16);
        // Weight 0 gives wrap_content width. A weighted child gets width 0 so the weight alone
        // decides its width.
        addView(view, new LayoutParams(weight == 0 ? LayoutParams.WRAP_CONTENT : 0, LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setLeftVisibility(int visibility) {
        backView.setVisibility(visibility);
    }

    public void setClickHeadListener(ClickHeadListener listener) {
        this.listener = listener;
    }
}
