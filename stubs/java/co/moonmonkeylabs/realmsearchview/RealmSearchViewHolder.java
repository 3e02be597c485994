// Stand-in for realm-searchview's RealmSearchViewHolder: holds a row's view; q is the
// footer's text, or the row itself.
package co.moonmonkeylabs.realmsearchview;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class RealmSearchViewHolder {
    public final View itemView;
    public final View footerTextView;

    public RealmSearchViewHolder(FrameLayout footer, TextView footerText) {
        itemView = footer;
        footerTextView = footerText;
    }

    public RealmSearchViewHolder(View itemView) {
        this.itemView = itemView;
        footerTextView = itemView;
    }
}
