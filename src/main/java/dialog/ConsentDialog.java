/*
 * Confirmation dialog for starting over. newInstance stores the title in the fragment's arguments,
 * and onCreateDialog builds an OK/Cancel alert from them. Only OK reaches the host activity.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Asks to confirm a new game while the current puzzle is unfinished. Confirming calls
 * onCancelRequested(2) on the host activity, which must implement ConsentListener.
 */
public class ConsentDialog extends DialogFragment {

    public interface ConsentListener {
        void onCancelRequested(int mode);
    }

    public static ConsentDialog newInstance(String title) {
        ConsentDialog dialog = new ConsentDialog();
        Bundle args = new Bundle();
        // The title is kept in the arguments rather than in a field, because the fragment manager
        // rebuilds a recreated dialog from its arguments.
        args.putString("titel", title);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("titel"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // The cast needs the host activity to implement ConsentListener; a host that
                    // does not throws ClassCastException when OK is tapped. Cancel has no listener
                    // and only closes the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ConsentListener) getActivity()).onCancelRequested(2);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
