/*
 * Screen that advertises the plus version: its single button starts the intent supplied by the
 * settings' getPlusIntent, and shows a long toast instead when no activity can handle it.
 */
package deluxe.timetable.main;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import deluxe.timetable.main.activities.TrackedSherlockActivity;
import deluxe.timetable.main.tool.Tools;

import tobi.tools.timetable.R;

public class PlusInfo extends TrackedSherlockActivity {
    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        // The layout is set before the base onCreate because the base looks up the footer view
        // there to decide on ads.
        this.setContentView(R.layout.plusview);
        super.onCreate(savedInstanceState);

        Button gotoApp = (Button) this.findViewById(R.id.buttonGotoPlus);
        gotoApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    PlusInfo.this.startActivity(PlusInfo.this.getSettings().getPlusIntent());
                } catch (ActivityNotFoundException anfe) {
                    Tools.longToast("seems as if you got no 'App Store' on your phone?",
                            PlusInfo.this.getApplicationContext());
                }
            }
        });

    }


}
