// Stand-in for androidx appcompat's AlertDialog (its AAR's resources can't be built here): the
// Builder is the platform's AlertDialog.Builder.
package androidx.appcompat.app;

import android.content.Context;

/**
 * Unlike androidx, where AlertDialog is itself a dialog, this class has no members; only its
 * Builder can be used.
 */
public class AlertDialog {

    public static class Builder extends android.app.AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
