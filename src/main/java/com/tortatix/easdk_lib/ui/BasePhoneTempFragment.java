/*
 * Builds a phone login form whose password is a temporary one sent by SMS, leaving tracking, the
 * login call and the login-type switch to subclasses. initData fetches the country prefixes; a tap
 * on the prefix area shows them in a popup, or fetches them again if they are still missing. The
 * get-password button checks the number and asks the server to send the password, keeping from its
 * answer whether the number has an account. The login button checks the number again and hands
 * number, prefix and typed password to requestLogin.
 */
package com.tortatix.easdk_lib.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_base.utils.RegexUtils;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_lib.adapter.PhonePrefixAdapter;
import com.tortatix.easdk_lib.bean.LocationBean;
import com.tortatix.easdk_lib.bean.LocationListBean;
import com.tortatix.easdk_lib.bean.SMSBean;
import com.tortatix.easdk_lib.net.PhoneApi;
import com.tortatix.easdk_lib.net.observer.UiObserver;

import java.util.List;

/**
 * The phone form with an SMS temporary password: prefix, number, password. Subclasses track the
 * steps and send the login.
 */
public abstract class BasePhoneTempFragment extends BaseFragment {

    /**
     * Set from the server's answer to the password request: the number already has an account.
     */
    protected boolean isPremiumPhone;

    @ViewMapping(str_ID = "ea_phone_registered_title_view", type = "id")
    private SdkHeadTitleView titleView;

    @ViewMapping(str_ID = "ea_phone_top_text", type = "id")
    private TextView topText;

    @ViewMapping(str_ID = "ea_get_phone_layout", type = "id")
    private LinearLayout prefixLayout;

    @ViewMapping(str_ID = "ea_get_phone_code", type = "id")
    private TextView prefixText;

    @ViewMapping(str_ID = "ea_input_phone_num", type = "id")
    private EditText phoneInput;

    @ViewMapping(str_ID = "ea_get_password", type = "id")
    private Button getPasswordButton;

    @ViewMapping(str_ID = "ea_input_password", type = "id")
    private EditText passwordInput;

    @ViewMapping(str_ID = "ea_phone_login_post", type = "id")
    private Button loginButton;

    @ViewMapping(str_ID = "ea_phone_forget_pass", type = "id")
    private TextView changeLoginTypeText;

    /**
     * Null until initData's request succeeds; showPrefixList uses that null to know it must ask
     * again.
     */
    private List<LocationBean> locations;

    /**
     * Called each time the view is built, before the title and texts are set.
     */
    protected abstract void onTrackShow(Context context);

    /**
     * Called on every prefix tap, including taps that only start a new fetch.
     */
    protected abstract void onTrackPrefixClick(Context context);

    /**
     * Called before the number is checked, so taps with an invalid number are tracked too.
     */
    protected abstract void onTrackGetCode(Context context);

    /**
     * Also called before checkPhone, so logins it rejects are still tracked.
     */
    protected abstract void onTrackLogin(Context context);

    /**
     * @param password the temporary password
     */
    protected abstract void requestLogin(String phoneNumber, String prefix, String password);

    /**
     * Receives the switch text already set to GONE; a subclass that wants it shown must make it
     * visible and give it a click action.
     */
    protected abstract void initChangeLoginType(TextView changeLoginType);

    /**
     * By default only makes the left part of the title visible; subclasses override to change the
     * title.
     */
    protected void initTitleView(SdkHeadTitleView titleView) {
        titleView.setLeftVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        // The answer is only stored; it takes effect the next time the prefix area is tapped.
        PhoneApi.getLocationList(activity).subscribe(new UiObserver<LocationListBean>(activity) {
            @Override
            protected String getTag() {
                return BasePhoneTempFragment.this.toString();
            }

            @Override
            protected void onSuccess(LocationListBean data) {
                locations = data.getLocationList();
            }
        });
    }

    @Override
    protected View createView(View parent) {
        View root = inflateView("ea_fragment_phone_change_old_new");
        // Sent here, so every new build of the view counts as another show.
        onTrackShow(activity);
        initTitleView(titleView);
        topText.setText(ResourceUtils.getString(activity, "ea_lib_phone_temp_login_top_hint"));
        passwordInput.setHint(ResourceUtils.getString(activity, "ea_lib_phone_temp_password_hint"));
        getPasswordButton.setText(ResourceUtils.getString(activity, "ea_lib_phone_get_temp_password_text"));
        changeLoginTypeText.setVisibility(View.GONE);
        initChangeLoginType(changeLoginTypeText);
        prefixLayout.setOnClickListener(view -> showPrefixList());
        getPasswordButton.setOnClickListener(view -> requestTempPassword());
        loginButton.setOnClickListener(view -> {
            onTrackLogin(activity);
            // Only the number is checked; an empty password still goes through to requestLogin.
            if (checkPhone()) {
                // The prefix is whatever the prefix text shows at the time of the tap.
                requestLogin(phoneInput.getText().toString().trim(), prefixText.getText().toString().trim(),
                        passwordInput.getText().toString().trim());
            }
        });
        return root;
    }

    /**
     * 3 to 15 letters or digits, else the phone-format toast.
     */
    private boolean checkPhone() {
        String phone = phoneInput.getText().toString().trim();
        // Both limits are inclusive: "12" fails on length, while a 10-character number passes
        // length and then depends on RegexUtils.
        if (phone.length() < 3 || phone.length() > 15 || !RegexUtils.isValid(phone)) {
            ToastManager.getInstance(activity).makeCommonToast(ResourceUtils.getString(activity, "ea_lib_phone_error_text"));
            return false;
        }
        return true;
    }

    private void requestTempPassword() {
        onTrackGetCode(activity);
        if (!checkPhone()) {
            return;
        }
        // The password is never returned here; the user types what the SMS gave.
        PhoneApi.getSmsTemplate(activity, prefixText.getText().toString().trim(), phoneInput.getText().toString().trim())
                .subscribe(new UiObserver<SMSBean>(activity) {
                    @Override
                    protected String getTag() {
                        return BasePhoneTempFragment.this.toString();
                    }

                    @Override
                    protected void onSuccess(SMSBean data) {
                        // Set only on success; after a failed request the earlier value, or false,
                        // remains.
                        isPremiumPhone = data.isPremium();
                    }
                });
    }

    /**
     * The server's prefixes in a drop-down; before they have arrived, a tap asks for them again.
     */
    private void showPrefixList() {
        onTrackPrefixClick(activity);
        // The tap is spent on the request; the list shows only on a later tap after it succeeds.
        if (locations == null) {
            initData();
            return;
        }
        // codes and names are parallel arrays, so the clicked position picks both the shown entry
        // and the code written back.
        final String[] codes = new String[locations.size()];
        String[] names = new String[locations.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = locations.get(i).getNum();
            names[i] = locations.get(i).getName();
        }
        View listView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "ea_lib_phone_prefix_list_view"), null);
        final PopupWindow popup = new PopupWindow(listView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        PhonePrefixAdapter adapter = new PhonePrefixAdapter(activity, codes, names);
        // The chosen entry's number replaces the prefix text, then the popup closes.
        adapter.setOnPrefixClickListener((view, position) -> {
            prefixText.setText(codes[position]);
            popup.dismiss();
        });
        RecyclerView recycler = listView.findViewById(ResourceUtils.getId(activity, "ea_phone_prefix_recycler"));
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(adapter);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.LTGRAY));
        popup.showAsDropDown(prefixLayout);
    }
}
