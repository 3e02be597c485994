// Stand-in for the support library's ViewCompat: the member hellocharts calls, on the framework View.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static void postInvalidateOnAnimation(View view) { view.postInvalidateOnAnimation(); }
}
