// Stand-in for the support library's DialogFragment: a Fragment that shows
// the dialog from onCreateDialog while started and leaves its manager when the dialog is dismissed.
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class DialogFragment extends Fragment implements DialogInterface.OnDismissListener {
    private Dialog dialog;
    private boolean removed;

    public Dialog onCreateDialog(Bundle savedInstanceState) { return new Dialog(getActivity()); }

    /** show: adds the fragment under the tag and commits. */
    public void show(FragmentManager manager, String tag) { manager.fm.beginTransaction().add(this, tag).commit(); }

    /** show within a transaction: adds the fragment under the tag and commits it. */
    public int show(FragmentTransaction transaction, String tag) { return transaction.tx.add(this, tag).commit(); }

    /** getTag */
    public String getTag() { return getTag(); }

    @Override public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        dialog = onCreateDialog(state);
        if (dialog != null) {
            dialog.setOwnerActivity(getActivity());
            dialog.setOnDismissListener(this);
        }
    }

    @Override public void onStart() {
        super.onStart();
        if (dialog != null) dialog.show();
    }

    @Override public void onStop() {
        super.onStop();
        if (dialog != null) dialog.hide();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        if (dialog != null) {
            removed = true;
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override public void onDismiss(DialogInterface d) {
        if (removed) return;
        removed = true;
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
