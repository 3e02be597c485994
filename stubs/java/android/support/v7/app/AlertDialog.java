// Stand-in for the support library's v7 AlertDialog over the framework's.
package android.support.v7.app;

import android.content.Context;
import android.view.View;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) { super(context); }

    /** setIcon */
    public void setIcon(int resId) { setIcon(resId); }

    /** setView */
    public void setView(View view) { setView(view); }

    public static class Builder {
        private final Context context;

        public Builder(Context context) { this.context = context; }

        /** create */
        public AlertDialog create() { return new AlertDialog(context); }
    }
}
