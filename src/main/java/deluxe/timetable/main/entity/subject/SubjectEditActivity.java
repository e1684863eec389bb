/*
 * Edits one subject's name, short name and color. onCreate loads the subject named by the
 * KEY_SUBJECT_ID extra, or creates a new one with a random color, then wires the picker dialog and
 * the darker and lighter buttons and fills the text fields once. Every color change, whether from
 * the dialog, a button or a swatch, goes through subject.setColor and then applyColor. onResume
 * rebuilds the swatch row from subjectManager.getAllColors. The save action copies the trimmed
 * text into the subject, and only a non-empty name that saves successfully returns its id with
 * RESULT_OK.
 */
package deluxe.timetable.main.entity.subject;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.devmil.common.ui.color.ColorSelectorDialog;

import deluxe.core.ColorDeluxe;
import deluxe.core.Useful;
import deluxe.core.dbmanager.SubjectManager;
import deluxe.timetable.database.Subject;
import deluxe.timetable.main.activities.TrackedSherlockActivity;
import deluxe.timetable.main.tool.Tools;

import java.util.ArrayList;

import tobi.tools.timetable.R;

public class SubjectEditActivity extends TrackedSherlockActivity {
	private Subject subject;
	private SubjectManager subjectManager;

	private Button opencolordialogButton;
	private LinearLayout mEditSubjectLayout;

	private EditText mEditFullname;

	private EditText mEditShortname;

	public static final String KEY_SUBJECT_ID = "subject_id";
	private static final int MENU_SAVE_ID = 1;
	private static final String LOGTAG = "SubjectEdit";

	private TextView mExample;
	
	/**
	 * Step applied to HSV saturation and value, which run from 0 to 1, on each darker or lighter
	 * press.
	 */
	private final float coloradjustment = 0.03F;

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subjectedit);
		subjectManager = new SubjectManager(getApplicationContext());
		
		getSupportActionBar().setTitle(R.string.edit_subject);
		
		// Must follow the creation of subjectManager and come before setColorPickerDialog and
		// applyColor, which read subject.getColor().
		initializeSubject();

		mEditSubjectLayout = (LinearLayout) findViewById(R.id.EditSubjectLayout);
		mEditFullname = (EditText) findViewById(R.id.subjectName);
		mEditShortname = (EditText) findViewById(R.id.subjectNameShort);
		opencolordialogButton = (Button) findViewById(R.id.button_opencolordialog);
		mExample = (TextView) findViewById(R.id.example);
				
		// The view lookups above must come first, since these calls attach listeners to the
		// buttons they found.
		setColorPickerDialog();
		setDarkerLighterButtons();

		applyColor();
		// Filled once: a pause and resume keeps what was typed meanwhile.
		mEditFullname.setText(subject.getName());
		mEditShortname.setText(subject.getShortName());
	}
	
	private void setColorPickerDialog() {
		final ColorSelectorDialog colordialog = new ColorSelectorDialog(this,
				new ColorSelectorDialog.OnColorChangedListener() {

					@Override
					public void colorChanged(final int color) {
						subject.setColor(color);
						applyColor();
					}
				}, subject.getColor().getInt());

		opencolordialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				colordialog.show();
			}
		});
	}

	private void setDarkerLighterButtons() {
		
		Button buttonDarker = (Button) findViewById(R.id.button_darker);
		buttonDarker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Darker lowers value by 0.03 unless that would go below 0 and raises saturation
				// by 0.03; e.g. V 0.50, S 0.40 becomes V 0.47, S 0.43, while V 0.02 stays 0.02.
				float[] hsv = new float[] { 0, 0, 0 };
				Color.colorToHSV(subject.getColor().getInt(), hsv);

				if ((hsv[2]-coloradjustment) >= 0) {
					hsv[2] = hsv[2] - coloradjustment;
				}

				if ((hsv[1]+coloradjustment) >= 0) {
					hsv[1] = hsv[1] + coloradjustment;
				}
				subject.setColor(Color.HSVToColor(hsv));
				applyColor();
			}
		});

		Button buttonlight = (Button) findViewById(R.id.button_lighter);
		buttonlight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Lighter raises value by 0.03 unless that would pass 1 and lowers saturation by
				// 0.03 unless that would go below 0; e.g. V 0.98 and S 0.02 both stay unchanged.
				float[] hsv = new float[] { 0, 0, 0 };
				Color.colorToHSV(subject.getColor().getInt(), hsv);

				if ((hsv[2]+coloradjustment) <= 1) {
					hsv[2] = hsv[2] + coloradjustment;
				}

				if ((hsv[1]-coloradjustment) >= 0) {
					hsv[1] = hsv[1] - coloradjustment;
				}
				subject.setColor(Color.HSVToColor(hsv));
				applyColor();
			}

		});
	}

	@Override
	protected final void onResume() {
		super.onResume();

			// Typed text reaches subject only in saveFieldIntoSubject.
			setChoosenColors();
			applyColor();
	}

	private void setChoosenColors() {
		ArrayList<ColorDeluxe> colors = subjectManager.getAllColors();
		LinearLayout colorLayout = (LinearLayout) findViewById(R.id.chosencolors);
		// The swatches of an earlier resume are replaced.
		colorLayout.removeAllViews();
		
		// 50 dp converted to pixels for the width and height of each swatch, e.g. 100 px at a
		// density of 2.
		int colorSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, this.getResources().getDisplayMetrics());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				colorSize,
				colorSize);
		
		// the view id holds the color value of the swatch
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				subject.setColor(v.getId());
				applyColor();
			}
		};
		for(ColorDeluxe color : colors) {
			// Each swatch is wrapped in a RelativeLayout carrying the background_black_1px
			// drawable.
			RelativeLayout rl = new RelativeLayout(getApplicationContext());
			rl.setBackgroundResource(R.drawable.background_black_1px);
			
			TextView colorView = new TextView(getApplicationContext());
			colorView.setBackgroundColor(color.getInt());
			colorView.setLayoutParams(params);
			colorView.setId(color.getInt());
			colorView.setOnClickListener(listener);

			rl.addView(colorView);
			
			colorLayout.addView(rl);
		}	
	}

	private void initializeSubject() {
		
		final Bundle extras = this.getIntent().getExtras();

		if (extras != null) {
			Log.d(LOGTAG, "there are extras: " + extras.size());
			// A missing id reads as -1, and only ids above 0 are looked up.
			final long id = extras.getLong(KEY_SUBJECT_ID, -1);
			if (id > 0) {
					subject = subjectManager.fetch(id);
					Log.d(LOGTAG, "subject loaded with id: " + id);
			}
		}
		// Covers no extras, no usable id, and a fetch that returned null: the new subject gets a
		// random color without alpha.
		if (subject == null) {
			subject = subjectManager.createNewSubject();
			subject.setColor(Useful.getRandomColorWithoutAlpha());
		}

	}

	private void saveFieldIntoSubject() {
		// Surrounding whitespace is trimmed, so a name of only spaces counts as blank.
		subject.setName(mEditFullname.getText().toString().trim());
		subject.setShortName(mEditShortname.getText().toString().trim());
	}

	protected final void saveAndFinish() {
		Log.d(LOGTAG, "starting to save subject...");
		saveFieldIntoSubject();

		// A blank name is refused with the no-input message, and the editor stays open. A save
		// result above 0 counts as success.
		final boolean success = subject.getName().length() > 0 && subjectManager.save(subject) > 0;

		if (success) {
			Intent results = new Intent();
			results.putExtra(KEY_SUBJECT_ID, subject.getId());

			setResult(RESULT_OK, results);
			Tools.shortToast(
					subject.getName() + " "
							+ getString(R.string.subject_saved_successfully),
					getApplicationContext());
		} else {
			setResult(RESULT_CANCELED);
			Tools.longToast(
					getString(R.string.add_createsubject_noInput),
					getApplicationContext());
			return;
		}
		finish();

	}

	/**
	 * Repaints the layout and the example text, then rebuilds the picker dialog so it opens at the
	 * current color; the button's click listener is replaced each time.
	 */
	protected final void applyColor() {
		mEditSubjectLayout.setBackgroundColor(subject.getColor().getInt());
		mExample.setTextColor(subject.getColor().getForegroundColor());
		mExample.setBackgroundColor(subject.getColor().getInt());
		setColorPickerDialog();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single save action, kept visible in the action bar.
		menu.add(Menu.NONE, MENU_SAVE_ID, Menu.NONE, R.string.save)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_SAVE_ID:
			saveAndFinish();
			break;

		default:
			break;
		}
		// Every item, save included, is still passed on to the superclass.
		return super.onOptionsItemSelected(item);
	}

}
