// Stand-in for the support library's ListFragment: a Fragment whose view holds
// a list with the id android.R.id.list; item clicks reach a(ListView, View, int, long).
package android.support.v4.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

/**
 * No default list view is built here, unlike the support library.
 */
public class ListFragment extends Fragment {

    /** The list of the fragment's view; throws IllegalStateException while there is no view. */
    public ListView getListView() {
        View root = getView();
        if (root == null) throw new IllegalStateException("Content view not yet created");
        return (ListView) root.findViewById(android.R.id.list);
    }

    public void onListItemClick(ListView list, View v, int position, long id) {}

    @Override public void onViewCreated(View view, Bundle state) {
        ListView list = (ListView) view.findViewById(android.R.id.list);
        if (list != null) list.setOnItemClickListener((parent, row, position, id) -> onListItemClick((ListView) parent, row, position, id));
        super.onViewCreated(view, state);
    }
}
