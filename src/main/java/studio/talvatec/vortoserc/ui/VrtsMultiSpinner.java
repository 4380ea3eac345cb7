/*
 * Spinner that opens a multi-choice dialog instead of a drop-down and shows the outcome as a
 * single text entry in a one-item adapter. Item 0 acts as an "all" choice: checking it clears
 * every other flag and check mark, and checking any other item clears it. The boolean array
 * selected is handed to the dialog together with this listener, and every text refresh is built
 * from it and selectedText. setItems must run first, because items and selected stay null until it
 * does.
 */
package studio.talvatec.vortoserc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.List;
import java.util.regex.Pattern;

public class VrtsMultiSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnCancelListener {
	private List items;
	public boolean[] selected;
	private String selectedText;

	public VrtsMultiSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// builds the spinner text from the current selection
	private void updateSelectionText() {
		String spinnerText = selectedText;
		// When item 0 is set it stands alone; otherwise each other checked item is appended after
		// the prefix. For items All, A, B, C with A and C checked and prefix "Kies", the text
		// becomes "Kies, A, C".
		if (selected[0]) spinnerText += ((spinnerText.equals("")) ? "" : ", ") + items.get(0);
		else for (int i = 1; i < items.size(); i++)
			if (selected[i]) spinnerText += ((spinnerText.equals("")) ? "" : ", ") + items.get(i);

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[] { spinnerText });
		setAdapter(adapter);
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		if (isChecked) { 
			selected[which] = true;
			// The dialog's own check marks are cleared with the flags.
			if (which == 0) {
				for (int i = 1; i < items.size(); i++) {
					selected[i] = false;
					((AlertDialog) dialog).getListView().setItemChecked(i, false);
				}
				updateSelectionText();
			} else if (selected[0]) {
				selected[0] = false;
				((AlertDialog) dialog).getListView().setItemChecked(0, false);
				updateSelectionText();
			}
		} else selected[which] = false;
	}


	@Override
	public boolean performClick() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		final CharSequence[] items = (CharSequence[]) this.items.toArray(new CharSequence[this.items.size()]);
		builder.setMultiChoiceItems(items, selected, this);
		builder.setPositiveButton(android.R.string.ok, 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					// Cancelling rather than dismissing makes the OK button reach onCancel, which
					// refreshes the text.
					dialog.cancel();
				}
			});
		builder.setOnCancelListener(this);
		builder.show();
		return true;
	}

	public void setItems(final List items, final String allText, final Boolean isAllSelected, final String prefixText) {
		this.items = items;
		this.selectedText = prefixText;
		this.selected = new boolean[items.size()];

		// none selected by default
		for (int i = 0; i < items.size(); i++)
			this.selected[i] = false;

		String spinnerText = prefixText;
		// isAllSelected is unboxed here, so passing null throws NullPointerException.
		if (isAllSelected) {
			this.selected[0] = true;
			final String uit = (spinnerText.equals("")) ? "" : ", ";
			spinnerText += uit + items.get(0);
		} else if (allText != null && allText.length() > 0) {
			// The stored selection is a "+"-separated list. Each trimmed piece is matched exactly
			// against the items and the first equal item is checked, so "A + C" checks A and C and
			// shows "A, C" without the prefix.
			final String[] allSelected = allText.trim().split(Pattern.quote("+"));
			if (isAllSelected) {
				this.selected[0] = true;
				spinnerText = "" + items.get(0);
			} else {
				spinnerText = "";
				for (int h = 0; h < allSelected.length; h++) {
					for (int i = 0; i < items.size(); i++) {
						if (allSelected[h].trim().equals(items.get(i))) {
							this.selected[i] = true;
							final String uit = (spinnerText.equals("")) ? "" : ", ";
							spinnerText += uit + items.get(i);
							break;
						}
					}
				}
			}
		}

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[] { spinnerText });
		setAdapter(adapter);
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		// refresh text on spinner
		StringBuffer spinnerBuffer = new StringBuffer();
		boolean someUnselected = false;
		for (int i = 0; i < items.size(); i++) {
			if (selected[i]) {
				spinnerBuffer.append(items.get(i));
				spinnerBuffer.append(", ");
			} else someUnselected = true;
		}
		String spinnerText;
		// When every item is checked, the prefix text is shown instead of the full list.
		if (someUnselected) {
			spinnerText = spinnerBuffer.toString();
			// This drops the trailing ", "; with nothing checked the text stays empty.
			if (spinnerText.length() > 2) spinnerText = spinnerText.substring(0, spinnerText.length() - 2);
		} else spinnerText = selectedText;

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[] { spinnerText });
		setAdapter(adapter);
	}
}
