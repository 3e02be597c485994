// Stand-in for realm-searchview's RealmSearchView: a search field above a RealmRecyclerView (id
// realm_recycler_view); the adapter filters on every change of the text.
package co.moonmonkeylabs.realmsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import co.moonmonkeylabs.realmrecyclerview.RealmRecyclerView;

public class RealmSearchView extends LinearLayout {
    private final EditText searchBar;
    private final RealmRecyclerView list;
    private RealmSearchAdapter<?, ?> adapter;

    /**
     * Attributes reach only LinearLayout; none of the view's own styled attributes are read,
     * unlike the library, which configures itself from them.
     */
    public RealmSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        searchBar = new EditText(context);
        searchBar.setSingleLine(true);
        list = new RealmRecyclerView(context);
        list.setId(getResources().getIdentifier("realm_recycler_view", "id", context.getPackageName()));
        addView(searchBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (adapter != null) adapter.filter(s.toString());
            }
        });
    }

    public void setAdapter(RealmSearchAdapter<?, ?> adapter) {
        this.adapter = adapter;
        list.setAdapter(adapter);
        adapter.filter(searchBar.getText().toString());
    }
}
