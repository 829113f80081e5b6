/*
 * Runs a two-step phone-number change with the same fragment class. In the first step (bindMode
 * false) the user enters the current number and its SMS code. Submitting validates them and opens
 * a second instance with bindMode true, carrying the old prefix, number and code in its arguments.
 * The second instance collects the new number and code and sends old and new together to
 * PhoneApi.changePhone. A 60-second CountDownTimer locks the get-code button after each successful
 * code request, and a server-side failure clears the form through refresh and onRefresh.
 */
package com.tortatix.easdk_lib.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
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
import com.tortatix.easdk_base.utils.ResourceCompat;
import com.tortatix.easdk_base.utils.LogUtils;
import com.tortatix.easdk_base.utils.RegexUtils;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_base.utils.ViewMappingUtils;
import com.tortatix.easdk_lib.SdkManager;
import com.tortatix.easdk_lib.adapter.PhonePrefixAdapter;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.LocationBean;
import com.tortatix.easdk_lib.bean.LocationListBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.bean.VerificationCodeBean;
import com.tortatix.easdk_lib.track.TrackHelper;
import com.tortatix.easdk_lib.net.PhoneApi;
import com.tortatix.easdk_lib.net.observer.UiObserver;

import java.util.List;

public class FragmentPhoneChange extends BaseFragment {

    /**
     * True only in the second step, where the new number is bound; it selects titles, hints and
     * tracking events, and whether submit sends the change or opens the next step.
     */
    private boolean bindMode = false;

    /**
     * The three old-phone fields come from the first step's arguments and stay empty strings in
     * the first step itself; they are only sent in bind mode.
     */
    private String oldPhonePrefix;

    private String oldPhoneNumber;

    private String oldPhoneCode;

    @ViewMapping(str_ID = "ea_phone_registered_title_view", type = "id")
    private SdkHeadTitleView titleView;

    @ViewMapping(str_ID = "ea_phone_top_text", type = "id")
    private TextView topText;

    @ViewMapping(str_ID = "ea_get_phone_layout", type = "id")
    private LinearLayout prefixLayout;

    @ViewMapping(str_ID = "ea_get_phone_code", type = "id")
    private TextView prefixText;

    @ViewMapping(str_ID = "ea_input_phone_num", type = "id")
    private EditText phoneNumberInput;

    @ViewMapping(str_ID = "ea_get_password", type = "id")
    private Button getPasswordButton;

    @ViewMapping(str_ID = "ea_input_password", type = "id")
    private EditText passwordInput;

    @ViewMapping(str_ID = "ea_phone_login_post", type = "id")
    private Button submitButton;

    @ViewMapping(str_ID = "ea_phone_forget_pass", type = "id")
    private TextView forgetPassText;

    /**
     * Parallel arrays filled by loadLocations: index i of prefixNames and prefixCodes describe the
     * same location. Both stay null until the location list arrives.
     */
    private String[] prefixNames;

    private String[] prefixCodes;

    private View prefixListView;

    private PopupWindow prefixPopup;

    private RecyclerView prefixRecycler;

    /**
     * Set on a successful code request and not read anywhere in this class.
     */
    private boolean codeSent;

    /**
     * Seconds shown on the get-code button; each timer tick lowers it before display, so the label
     * starts at 59 s, not 60 s.
     */
    private int countdownSeconds = 60; // 60s

    private CommonLoginBean loginBean;

    private LinearLayout rootLayout;

    /**
     * 60000 ms total with a 1000 ms interval, matching the 60-second start value of
     * countdownSeconds.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onFinish() {
            // The timer can keep running after the fragment loses its activity, and the button
            // updates resolve colours and drawables through getActivity(), so ticks are skipped
            // once it is detached.
            if (getActivity() == null) {
                return;
            }

            countdownSeconds = 60;
            resetGetCodeButton();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (getActivity() == null) {
                return;
            }

            countdownSeconds--;
            updateCountdownText();
        }

    };


    @Override
    protected View createView(View parent) {
        beforeCreateView();
        rootLayout = (LinearLayout) activity.getLayoutInflater().inflate(ResourceUtils.getLayoutId(activity, "ea_fragment_phone_change_old_new"), null);
        // A click listener makes the root clickable, so taps on empty space are consumed here
        // instead of reaching views underneath.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        ViewMappingUtils.bind(this, rootLayout);
        initViews();
        return rootLayout;
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys fall back to false and empty strings, which gives the first step.
            bindMode = bundle.getBoolean("fragment_phone_change_bind_view", false);
            oldPhonePrefix = bundle.getString("fragment_phone_change_old_phone_prefix", "");
            oldPhoneNumber = bundle.getString("fragment_phone_change_old_phone_number", "");
            oldPhoneCode = bundle.getString("fragment_phone_change_old_phone_code", "");
        }

        // Held only so submitPhoneChange can stop when no login result exists.
        loginBean = SdkManager.getInstance().getCommonLoginBean();

        // Fetches the prefix list early so that the first tap on the prefix row can usually show
        // the popup at once.
        requestLocations();
    }

    @Override
    protected void onRefresh(Bundle bundle) {
        super.onRefresh(bundle);

        // Reset the inputs and the code button after the server reported a failed change.
        if (null != bundle && bundle.getBoolean("fragment_phone_change_from_server_alert")) {
            passwordInput.setText("");
            phoneNumberInput.setText("");
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            resetGetCodeButton();
            // Overrides the "get again" label set by resetGetCodeButton with the initial label, so
            // the form looks as it did at first.
            getPasswordButton.setText(ResourceUtils.getString(activity, "ea_lib_get_message_code_text"));
        }
    }

    @Override
    public void onDestroy() {
        // Stops the timer so it does not keep ticking for a destroyed fragment.
        super.onDestroy();

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, neither input can take focus; onResume restores focusability.
        passwordInput.setFocusable(false);
        passwordInput.setFocusableInTouchMode(false);
        phoneNumberInput.setFocusable(false);
        phoneNumberInput.setFocusableInTouchMode(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        passwordInput.setFocusable(true);
        passwordInput.setFocusableInTouchMode(true);
        phoneNumberInput.setFocusable(true);
        phoneNumberInput.setFocusableInTouchMode(true);
    }

    private void loadLocations(List<LocationBean> locations) {
        // Arrays are allocated anew for each list received, sized from it. Names and codes share
        // indexes.
        prefixNames = new String[locations.size()];
        prefixCodes = new String[locations.size()];
        for (int i = 0; i < locations.size(); i++) {
            prefixNames[i] = locations.get(i).getName();
            prefixCodes[i] = locations.get(i).getNum();
        }
    }

    /**
     * Builds a new adapter on every call from the given arrays and shows the list as a drop-down
     * under the prefix row. The click handler indexes the fields, which hold the same arrays the
     * only caller passes. Picking an item writes its code into prefixText, which later calls read
     * as the prefix, then closes the popup.
     */
    private void showPrefixPopup(final String[] phoneCodes, final String[] phoneNames) {
        PhonePrefixAdapter phonePrefixAdapter = new PhonePrefixAdapter(activity, phoneCodes, phoneNames);
        phonePrefixAdapter.setOnPrefixClickListener(new PhonePrefixAdapter.OnPrefixClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                LogUtils.debug("FragmentPhoneLogin---location choonsed: " + prefixNames[position]);
                prefixText.setText(prefixCodes[position]);
                prefixPopup.dismiss();
            }
        });

        prefixRecycler.setAdapter(phonePrefixAdapter);

        // Marked focusable and given a background before showAsDropDown.
        prefixPopup.setFocusable(true);
        prefixPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f3f3f3")));
        prefixPopup.showAsDropDown(prefixLayout);
    }

    /**
     * Validates the SMS code field: non-empty, 6 to 16 characters and accepted by
     * RegexUtils.isValid. For example, "12345" fails on length and shows the code-format toast.
     * Returns false after showing the toast so callers can simply return.
     */
    private boolean checkPasswordFormat(String passString) {
        // Check null and format.
        if (TextUtils.isEmpty(passString) || passString.length() < 6 || passString.length() > 16 ||
            !RegexUtils.isValid(passString)) {
            ToastManager.getInstance(activity)
                .makeCommonToast(ResourceUtils.getString(activity, "ea_lib_change_phone_code_format_error_text"));
            return false;
        }
        return true;
    }

    /**
     * Same shape as checkPasswordFormat with a range of 3 to 15 characters: "12" and a 16-digit
     * string both fail and show the phone-error toast.
     */
    private boolean checkPhoneFormat(String phoneString) {
        // Check null and format.
        if (TextUtils.isEmpty(phoneString) || phoneString.length() < 3 || phoneString.length() > 15 ||
            !RegexUtils.isValid(phoneString)) {
            ToastManager.getInstance(activity)
                .makeCommonToast(ResourceUtils.getString(activity, "ea_lib_phone_error_text"));
            return false;
        }
        return true;
    }

    private void initViews() {

        // trackShow branches on bindMode, so the mode must already be set here.
        trackShow();

        forgetPassText.setVisibility(View.GONE);

        titleView.setLeftVisibility(View.VISIBLE);

        if (bindMode) {
            titleView.setTitleText(ResourceUtils.getString(activity, "ea_lib_change_phone_bind_new_title"));
            topText.setText(ResourceUtils.getString(activity, "ea_lib_change_phone_bind_new_hint"));
        } else {
            titleView.setTitleText(ResourceUtils.getString(activity, "ea_lib_change_phone_input_old_title"));
            topText.setText(ResourceUtils.getString(activity, "ea_lib_change_phone_input_old_hint"));
        }

        titleView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                goBack();
            }

            @Override
            public void clickNavClose() {

            }
        });

        prefixLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPrefixClick();
            }
        });

        getPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestVerificationCode();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPhoneChange();
            }
        });

        // The password input holds the numeric SMS code in both steps, hence the hint and
        // number-only input type.
        passwordInput.setHint(ResourceUtils.getString(activity, "ea_lib_please_input_message_code_text"));
        passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        getPasswordButton.setText(ResourceUtils.getString(activity, "ea_lib_get_message_code_text"));

        // Init prefix pop-up list view.
        prefixListView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "ea_lib_phone_prefix_list_view"), null);
        prefixPopup = new PopupWindow(prefixListView, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

        prefixRecycler = prefixListView.findViewById(ResourceUtils.getId(activity, "ea_phone_prefix_recycler"));
        prefixRecycler.setLayoutManager(new LinearLayoutManager(activity));
    }

    /**
     * If the prefix list has not arrived, or arrived empty, the tap only starts another request.
     * requestLocations fills the arrays without opening the popup, so the user must tap again
     * afterwards.
     */
    private void onPrefixClick() {
        trackPrefixPopupClick();

        if (prefixNames == null || prefixNames.length == 0) {
            requestLocations();
        } else {
            showPrefixPopup(prefixCodes, prefixNames);
        }
    }

    /**
     * On success, loadLocations replaces both prefix arrays; a null list leaves the old arrays as
     * they are. Errors are only logged, so the prefix row keeps its current text.
     */
    private void requestLocations() {
        PhoneApi.getLocationList(activity).subscribe(new UiObserver<LocationListBean>(activity) {

            @Override
            protected String getTag() {
                return FragmentPhoneChange.this.toString();
            }

            @Override
            protected void onSuccess(LocationListBean data) {
                if (data.getLocationList() != null) {
                    loadLocations(data.getLocationList());
                }
            }


            @Override
            protected void onError(int code, String errorMsg) {
                LogUtils.info("FragmentPhoneLogin--- code = " + code + " errorMsg = " + errorMsg);
            }
        });
    }

    /**
     * Only the number is validated; the prefix is taken as displayed. A successful request starts
     * the countdown, which disables the button until onFinish or a server-alert refresh resets it.
     */
    private void requestVerificationCode() {

        trackGetCodeClick();

        String number = phoneNumberInput.getText().toString().trim();
        String prefix = prefixText.getText().toString().trim();
        // Check number format.

        if (!checkPhoneFormat(number)) {
            return;
        }

        LogUtils.debug("FragmentPhoneLogin---number = " + number + "   locale = " + prefix);
        PhoneApi.getVerificationCode(activity, prefix, number).subscribe(new UiObserver<VerificationCodeBean>(activity) {

            @Override
            protected String getTag() {
                return FragmentPhoneChange.this.toString();
            }

            @Override
            protected void onSuccess(VerificationCodeBean data) {
                LogUtils.info("FragmentPhoneLogin--- VerificationCode received");
                countDownTimer.start();
                codeSent = true;
            }

            @Override
            protected void onError(int code, String errorMsg) {
                // Only code -1 shows a toast here; other error codes show nothing from this
                // method.
                if (code == -1) {
                    ToastManager.getInstance(context)
                        .makeCommonToast(ResourceUtils.getString(context, "ea_lib_change_phone_get_code_error_text"));
                }
            }
        });
    }

    /**
     * Checks run in order: number format, code format, then presence of a login result, and each
     * failure returns early. In the first step the entered values become the next step's old-phone
     * arguments and no request is sent, so the old code is only checked by the server at the final
     * change. In bind mode, the current player's id and token are sent with both numbers and
     * codes.
     */
    private void submitPhoneChange() {

        trackSubmitClick();

        String prefix = prefixText.getText().toString().trim();
        String phone = phoneNumberInput.getText().toString().trim();
        String code = passwordInput.getText().toString().trim();

        // Check phone number format.
        if (!checkPhoneFormat(phone)) {
            return;
        }

        // Check code format.
        if (!checkPasswordFormat(code)) {
            return;
        }

        // Check login result.
        if (loginBean == null) {
            return;
        }

        // First step: open a fresh instance in bind mode carrying this step's prefix, number and
        // code.
        if (!bindMode) {
            Bundle bindBundle = new Bundle();
            bindBundle.putBoolean("fragment_phone_change_bind_view", true);
            bindBundle.putString("fragment_phone_change_old_phone_prefix", prefix);
            bindBundle.putString("fragment_phone_change_old_phone_number", phone);
            bindBundle.putString("fragment_phone_change_old_phone_code", code);
            startFragment(FragmentPhoneChange.class, bindBundle);
            return;
        }

        LogUtils.info("FragmentPhoneLogin---oldPhone : " + oldPhoneNumber + "\r\noldPhoneLocale : " + oldPhonePrefix
            + "\r\nnewPhone : " + phone + "\r\nnewPhoneLocale : " + prefix);

        // Get current player info.
        PlayerLoginResultBean player = SdkManager.getInstance().getPlayerLoginResult();
        // Without a logged-in player there is no id or token to authorise the change, so nothing
        // is sent.
        if (player == null) {
            return;
        }


        PhoneApi.changePhone(activity, oldPhoneNumber, oldPhonePrefix, oldPhoneCode, phone, prefix, code,
            player.getPlayerId(), player.getToken())
            .subscribe(new UiObserver<Object>(activity) {

                @Override
                protected String getTag() {
                    return FragmentPhoneChange.this.toString();
                }

                @Override
                protected void onSuccess(Object data) {
                    // A successful change closes the whole activity, not just this fragment.
                    activity.finish();
                    ToastManager.getInstance(activity)
                        .makeCommonToast(ResourceUtils.getString(activity, "ea_lib_change_phone_success_text"));
                }

                @Override
                protected void onError(int code, String errorMsg) {
                    // Code -1 gets a network-error toast and leaves the inputs. Any other code
                    // passes refresh the flag that onRefresh checks, which clears both inputs and
                    // restores the get-code button.
                    if (code == -1) {
                        ToastManager.getInstance(context)
                            .makeCommonToast(ResourceUtils.getString(context, "ea_lib_change_phone_net_error_text"));
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("fragment_phone_change_from_server_alert", true);
                        refresh(bundle);
                    }
                }
            });
    }

    /**
     * Called on every tick: shows the remaining seconds, greys out the button and makes it
     * unclickable.
     */
    private void updateCountdownText() {
        getPasswordButton.setText(countdownSeconds + " s");
        getPasswordButton.setTextColor(ResourceCompat.getColor(getActivity(),
            ResourceUtils.getColorId(activity, "ea_lib_light_gray_color")));
        getPasswordButton.setBackground(ResourceCompat.getDrawable(getActivity(),
            ResourceUtils.getDrawableId(activity, "ea_login_type_bg_normal")));
        getPasswordButton.setClickable(false);
    }

    /**
     * Restores the red, clickable "get again" state and sets countdownSeconds back to 60 for the
     * next countdown.
     */
    private void resetGetCodeButton() {
        countdownSeconds = 60;
        getPasswordButton.setTextColor(ResourceCompat.getColor(getActivity(),
            ResourceUtils.getColorId(activity, "ea_lib_sdk_text_color_red")));
        getPasswordButton.setText(ResourceUtils.getString(activity, "ea_lib_phone_get_pass_again_text"));
        getPasswordButton.setBackground(
            ResourceCompat.getDrawable(getActivity(),
            ResourceUtils.getDrawableId(activity, "ea_sdk_login_red_white_selector")));
        getPasswordButton.setClickable(true);
    }


    /**
     * Track points stuff.
     */
    private void trackShow() {
        if (bindMode) {
            TrackHelper.trackBindNewPhoneShow(activity);
        } else {
            TrackHelper.trackInputOldPhoneShow(activity);
        }
    }

    /**
     * Like trackShow, each tracking helper sends the bind-new event in bind mode and the input-old
     * event otherwise.
     */
    private void trackGetCodeClick() {
        if (bindMode) {
            TrackHelper.trackBindNewPhoneGetCode(activity);
        } else {
            TrackHelper.trackInputOldPhoneGetCode(activity);
        }
    }

    private void trackSubmitClick() {
        if (bindMode) {
            TrackHelper.trackBindNewPhoneSubmit(activity);
        } else {
            TrackHelper.trackInputOldPhoneSubmit(activity);
        }
    }

    private void trackPrefixPopupClick() {
        if (bindMode) {
            TrackHelper.trackBindNewPhonePrefixClick(activity);
        } else {
            TrackHelper.trackInputOldPhonePrefixClick(activity);
        }
    }

}
