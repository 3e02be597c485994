// Stand-in for realm-searchview's RealmSearchViewHolder (obfuscated f_2): holds a row's view; q is the
// footer's text, or the row itself.
package co.moonmonkeylabs.realmsearchview;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class f_2 {
    public final View itemView;
    public final View q;

    public f_2(FrameLayout footer, TextView footerText) {
        itemView = footer;
        q = footerText;
    }

    public f_2(View itemView) {
        this.itemView = itemView;
        q = itemView;
    }
}
