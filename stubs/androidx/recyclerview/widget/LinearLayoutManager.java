// Stand-in for androidx's LinearLayoutManager: lays the stand-in RecyclerView out vertically.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
        // The context is ignored, and unlike androidx this manager lays nothing out; it only
        // carries the orientation that setLayoutManager copies.
        super(RecyclerView.VERTICAL);
    }
}
