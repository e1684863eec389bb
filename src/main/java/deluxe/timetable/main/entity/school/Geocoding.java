/*
 * Screen that sends the trimmed text of a query field to an AsyncGeocoding task and shows the
 * returned string in a result view.
 */
package deluxe.timetable.main.entity.school;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import deluxe.core.sync.google.AsyncGeocoding;
import deluxe.timetable.main.activities.TrackedSherlockActivity;

import tobi.tools.timetable.R;

public class Geocoding extends TrackedSherlockActivity {

	private EditText edit;
	private Button send;
	private TextView response;
	private AsyncGeocoding task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.geocoding);

		edit = (EditText) findViewById(R.id.etQuery);
		send = (Button) findViewById(R.id.btnSend);
		response = (TextView) findViewById(R.id.tvResult);

		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSubmit(edit.getText().toString().trim());
			}
		});
	}

	protected void onSubmit(String query) {
		// Only one request runs at a time: taps are ignored while task is set, and onSuccess
		// clears it so the next tap starts a new request.
		if (task == null) {
			task = new AsyncGeocoding() {

				@Override
				protected void onSuccess(String string) {
					response.setText(string);
					task = null;
				}
			};
			task.execute(query);
		}
	}

}
