// Stand-in for realm-searchview's RealmSearchAdapter: a list adapter over the Realm results
// that the filter (b) hands to a (updateRealmResults); rows are made by c(ViewGroup,int) and bound by
// c(VH,int). The stand-in shows no footer row.
package co.moonmonkeylabs.realmsearchview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmResults;
import io.realm.Sort;

public abstract class RealmSearchAdapter<T extends RealmModel, VH extends RealmSearchViewHolder> extends BaseAdapter {
    protected final LayoutInflater inflater;
    protected RealmResults<T> realmResults;

    public RealmSearchAdapter(Context context, Realm realm, String filterKey, boolean useContains, Case casing, Sort sortOrder,
               String sortKey, String basePredicate) {
        inflater = LayoutInflater.from(context);
    }

    /** filter */
    public abstract void filter(String text);

    /** onCreateRealmViewHolder */
    public abstract VH onCreateRealmViewHolder(ViewGroup parent, int viewType);

    /** onBindRealmViewHolder */
    public abstract void onBindRealmViewHolder(VH holder, int position);

    /** onCreateFooterViewHolder */
    public VH onCreateFooterViewHolder(ViewGroup parent) {
        return null;
    }

    /** onBindFooterViewHolder */
    public void onBindFooterViewHolder(VH holder, int position) {
    }

    /** updateRealmResults */
    public void updateRealmResults(RealmResults<T> results) {
        realmResults = results;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return realmResults == null ? 0 : realmResults.size();
    }

    @Override
    public Object getItem(int position) {
        return realmResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder = onCreateRealmViewHolder(parent, 0);
        onBindRealmViewHolder(holder, position);
        return holder.itemView;
    }
}
