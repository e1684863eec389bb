/*
 * Walks every subject from SubjectManager, checks whether it has an audit trail, saves each one
 * that lacks it and logs the check before and after. The enable method drives this pass.
 */
package deluxe.timetable.main.background;

import android.content.Context;
import android.util.Log;

import deluxe.core.dbmanager.SubjectManager;
import deluxe.timetable.database.Subject;

import java.util.List;

public class AuditTrailEnabler {

    private SubjectManager sm;
    private static final String LOG_TAG= "AuditTrail";

    public AuditTrailEnabler(Context context) {
        sm= new SubjectManager(context);
    }

    /**
     * Runs the subject pass and then returns false, whatever the pass found.
     */
    public boolean enable() {
        enableSubjects();
        return false;
    }

    private void enableSubjects() {
        List<Subject> subjects= sm.fetchAll();
        for (Subject s : subjects) {
            boolean hasAT= sm.hasAuditTrail(s);
            Log.d(LOG_TAG, "has audit trail: "+hasAT);
            if (!hasAT) {
                sm.save(s);
            }
            sm.close();
            hasAT= sm.hasAuditTrail(s);
            Log.d(LOG_TAG, "has audit trail: "+hasAT);
        }
    }

}
