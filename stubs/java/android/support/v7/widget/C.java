// Stand-in for an AppCompat widget that the app subclasses to draw on: a plain View.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

public class C extends View {
    public C(Context context) { super(context); }
}
