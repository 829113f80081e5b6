/*
 * Shows one tappable text row per phone prefix, built from two parallel arrays, and reports each
 * tap to an optional listener with the row's position. Rows are plain TextViews made in code, so
 * no layout resource is involved.
 */
package com.tortatix.easdk_lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The rows of the phone prefix list: place name and prefix; a tap reports the row.
 */
public class PhonePrefixAdapter extends RecyclerView.Adapter<PhonePrefixAdapter.PrefixHolder> {

    public interface OnPrefixClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;

    /**
     * Parallel to names, so entry i of each array describes the same place. Its length sets the
     * row count.
     */
    private final String[] codes;

    /**
     * Must be at least as long as codes, or binding a row past its end throws.
     */
    private final String[] names;

    private OnPrefixClickListener listener;

    public PhonePrefixAdapter(Context context, String[] codes, String[] names) {
        this.context = context;
        this.codes = codes;
        this.names = names;
    }

    public void setOnPrefixClickListener(OnPrefixClickListener listener) {
        this.listener = listener;
    }

    @Override
    public PrefixHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        // These padding values are pixels, not dp.
        row.setPadding(32, 16, 32, 16);
        return new PrefixHolder(row);
    }

    /**
     * Each row's text is the name, a space, a plus sign and the code. For example, names "Japan"
     * with codes "81" show "Japan +81".
     */
    @Override
    public void onBindViewHolder(PrefixHolder holder, final int position) {
        ((TextView) holder.itemView).setText(names[position] + " +" + codes[position]);
        // The listener is read when the tap happens, so a listener set after binding still gets
        // taps. With none set, taps do nothing.
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClick(view, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return codes.length;
    }

    static class PrefixHolder extends RecyclerView.ViewHolder {

        PrefixHolder(View itemView) {
            super(itemView);
        }
    }
}
