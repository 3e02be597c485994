/*
 * Lists saved routes for the saved-routes dialog. Each row shows a trail id and, when a matching
 * TrailLine is found, its length, total ascent, total descent and grade, formatted with the outer
 * object's unit preferences. The row whose id equals selectedId gets a checkmark icon and italic
 * text. Every other row gets plain text. trailIds must line up by position with the display
 * strings passed to the superclass.
 */
package com.ellelor.hsa_library;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellelor.hsa_library.model.TrailLine;

class TrailSelectAdapter extends ArrayAdapter<String> {
    final String[] trailIds;
    final String selectedId;
    final RouteMapFragment.SavedRoutesItem parent;
    /**
     * Holds the holder of the most recently built row. Each row also stores its own holder as its
     * tag.
     */
    ViewHolder holder;

    class ViewHolder {
        ImageView icon;
        TextView title;
    }
    TrailSelectAdapter(RouteMapFragment.SavedRoutesItem p, Context context, int textViewResourceId, String[] objects, String[] trailIds, String selectedId) {
        super(context, textViewResourceId, objects);
        this.parent = p;
        this.trailIds = trailIds;
        this.selectedId = selectedId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent parameter shadows the SavedRoutesItem field, so this.parent is needed to
        // reach the outer object.
        LayoutInflater inflater = (LayoutInflater) this.parent.outer.g().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;
        // A new row is inflated on every call and convertView is not reused, so no state carries
        // over between rows.
        rowView = inflater.inflate(AppResources.LayoutRes.row_simple, null);
        holder = new ViewHolder();
        holder.icon = (ImageView) rowView.findViewById(AppResources.IdRes.icon);
        holder.title = (TextView) rowView.findViewById(AppResources.IdRes.title);
        rowView.setTag(holder);

        String trailId = trailIds[position];
        // Looks up by the current mapKey and this row's trail id. When no TrailLine comes back,
        // the label stays as the bare trail id.
        TrailLine t = this.parent.outer.trailLineRealm.f(TrailLine.class).d("selectionId", AppDefaults.Constants.mapKey).d("trailId", trailId).i();
        String trailLabel = trailId;
        if(t != null) {
            this.parent.outer.trailLineRealm.t();
            double ascent = t.computeTotalAscent();
            String ascentLabel = this.parent.outer.unitPrefs.formatElevation(ascent);
            double descent = t.computeTotalDescent();
            String descentLabel = this.parent.outer.unitPrefs.formatElevation(descent);
            double distance = t.getLastPointDistance();
            String distanceLabel = this.parent.outer.unitPrefs.formatDistance(distance);
            this.parent.outer.trailLineRealm.A();

            // The grade uses the same ascent, descent and distance values that are shown in the
            // label.
            double grade = t.average(ascent, descent, distance);
            String gradeLabel = this.parent.outer.unitPrefs.formatGrade(grade);
            // Builds five lines: the id, then route length, total ascent, total descent and grade,
            // each after its localized caption.
            trailLabel = trailLabel + "\n" + this.parent.outer.g().getString(AppResources.StringRes.route_length) + distanceLabel + "\n" + this.parent.outer.g().getString(AppResources.StringRes.total_ascent) + ascentLabel + "\n" + this.parent.outer.g().getString(AppResources.StringRes.total_descent) + descentLabel + "\n" + this.parent.outer.g().getString(AppResources.StringRes.total_grade) + gradeLabel;
        }

        // Only the row matching selectedId is marked. If selectedId matches no id, every row is
        // plain.
        if(trailId.equals(this.selectedId)) {
            try {
                int rid2;
                // setText runs after this reflective lookup. If ic_checkmark cannot be resolved,
                // the stack trace is printed and the title keeps the layout's own text.
                rid2 = AppResources.DrawableRes.class.getField("ic_checkmark").getInt(null);
                holder.icon.setImageResource(rid2);
                holder.title.setText(trailLabel);
                holder.title.setTypeface(null, Typeface.ITALIC);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        else
        {
            holder.title.setText(trailLabel);
            holder.title.setTypeface(null, Typeface.NORMAL);
        }
        return rowView;
    }
}
