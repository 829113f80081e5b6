/*
 * Gives SDK screens a shared life cycle on the framework Fragment. onCreateView runs initData and
 * then createView. A subclass usually builds its view through inflateView, which hides the
 * keyboard, inflates the named layout and fills the @ViewMapping fields. startFragment and goBack
 * move between screens through the fragment back stack. refresh passes a bundle to onRefresh,
 * which only logs unless overridden.
 */
package com.tortatix.easdk_base.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.utils.LogUtils;
import com.tortatix.easdk_base.utils.ViewMappingUtils;

/**
 * Base of the SDK's screens: initData runs before createView builds the view, and screens replace
 * each other in the same container, so back returns to the previous one.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set in onAttach; it is null before attach, so the helpers here need an attached fragment.
     */
    protected Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws if the fragment is attached to a context that is not an Activity.
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData runs first so createView can use what it prepared.
        initData();
        return createView(container);
    }

    protected abstract void initData();

    protected abstract View createView(View parent);

    /**
     * Each screen opens with the soft keyboard hidden.
     */
    protected void beforeCreateView() {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Inflates the named layout, with the keyboard hidden, and binds this screen's mapped views in it.
     */
    protected View inflateView(String layoutName) {
        beforeCreateView();
        // Inflated with no parent, so the layout's root layout parameters are not applied here.
        View root = activity.getLayoutInflater().inflate(ResourceUtils.getLayoutId(activity, layoutName), null);
        // Binding must follow inflation, because the mapped fields are looked up inside this root.
        ViewMappingUtils.bind(this, root);
        return root;
    }

    public void startFragment(Class<? extends Fragment> cls, Bundle bundle) {
        Fragment fragment;
        try {
            // Needs a public no-argument constructor; any reflection failure becomes an
            // IllegalArgumentException.
            fragment = cls.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        fragment.setArguments(bundle);
        // Replaces the content of this fragment's own container id, and adding to the back stack
        // is what lets goBack pop back to this screen.
        getFragmentManager().beginTransaction().replace(getId(), fragment).addToBackStack(null).commit();
    }

    /**
     * Back to the previous screen, or closes the activity from the first one.
     */
    public void goBack() {
        // With no entry left, finishing the activity is the only way back.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            activity.finish();
        }
    }

    public void refresh(Bundle bundle) {
        // A subclass overrides onRefresh, not refresh, to react.
        onRefresh(bundle);
    }

    protected void onRefresh(Bundle bundle) {
        LogUtils.debug(getClass().getSimpleName() + " refresh " + bundle);
    }
}
