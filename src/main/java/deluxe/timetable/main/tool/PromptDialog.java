package deluxe.timetable.main.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import tobi.tools.timetable.R;

/**
 * A dialog that asks for one line of text, prefilled with a default. The dialog closes on OK when
 * onOkClicked returns true, and on cancel.
 */
public abstract class PromptDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {

	private final EditText input;

	public PromptDialog(Context context, int title, int message, String defaultText) {
		super(context);
		setTitle(title);
		setMessage(message);
		input = new EditText(context);
		input.setText(defaultText);
		setView(input);
		setPositiveButton(R.string.okay, this);
		setNegativeButton(R.string.cancel, this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which != DialogInterface.BUTTON_POSITIVE || onOkClicked(input.getText().toString())) {
			dialog.dismiss();
		}
	}

	/**
	 * @return true when the dialog may close
	 */
	public abstract boolean onOkClicked(String input);
}
