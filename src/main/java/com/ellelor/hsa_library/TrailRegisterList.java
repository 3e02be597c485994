/*
 * Copies each stored comment into a "writer: comment" string, closes the comments Realm, and shows
 * the strings in a plain ListView built in code.
 */
package com.ellelor.hsa_library;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ellelor.hsa_library.model.WaypointComment;
import com.ellelor.hsa_library.utils.RealmInstances;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/**
 * The trail register: every comment stored on this device, as "writer: comment".
 */
public class TrailRegisterList extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Realm realm = new RealmInstances().openCommentsRealm(this);
        List<String> entries = new ArrayList<String>();
        for (WaypointComment comment : realm.where(WaypointComment.class).g()) {
            entries.add(comment.getWriter() + ": " + comment.getCommentText());
        }
        // The realm is closed only after the strings are built, since Realm objects can't be read
        // once their realm is closed; the list holds only the copied strings.
        realm.close();
        ListView list = new ListView(this);
        // With no comments, the list is simply empty.
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, entries));
        setContentView(list);
    }
}
