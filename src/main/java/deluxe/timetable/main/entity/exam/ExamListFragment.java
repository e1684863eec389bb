/*
 * Lists exams in a BaseListFragment and edits them through ExamEditActivity. The fragment
 * arguments decide which exams ExamManager loads. An ArrayAdapter with a view holder draws each
 * row. After any activity returns a result the list reloads, and in selectable mode a clicked
 * exam's id goes back to the calling activity. The exams field and the ExamManager created in
 * createListAdapter are shared with the adapter's getItem and with deleteEntity.
 */
package deluxe.timetable.main.entity.exam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import deluxe.core.dbmanager.ExamManager;
import deluxe.timetable.database.Exam;
import deluxe.timetable.database.ExamDao;
import deluxe.timetable.database.Subject;
import deluxe.timetable.main.entity.BaseListFragment;
import deluxe.timetable.main.tool.Tools;

import java.text.DateFormat;
import java.text.Format;
import java.util.Date;
import java.util.List;

import tobi.tools.timetable.R;

public class ExamListFragment extends BaseListFragment {
	
	public static final String KEY_SHOW_CLOSED="show_closed_exams"; 
	public static final String KEY_SHOW_ALL="show_all_exams";
	private static final int ACTIVITY_EDIT = 0;
	private static final int ACTIVITY_NEW = 1;
	static String KEY_EXAM_ID = "exam_id"; //needed for result while selecting exams
	private Format format = DateFormat.getDateInstance(DateFormat.DEFAULT);

	
	private ExamManager em;
	private List<Exam> exams;
    
	
	
	@Override
	protected ListAdapter createListAdapter() {
		// Without arguments, closed exams are shown and the list is not in show-all mode; when
		// KEY_SHOW_ALL is true, KEY_SHOW_CLOSED is never read.
		boolean showClosedExams = true, showAll = false;
		
		Bundle bundle = getArguments();
		if (bundle!=null) {
			showAll = bundle.getBoolean(KEY_SHOW_ALL, false);
			if (!showAll) {
				showClosedExams = bundle.getBoolean(KEY_SHOW_CLOSED, true);
			}
		}		
		
		// Kept in a field because deleteEntity uses it, so createListAdapter must have run before
		// any delete.
		em = new ExamManager(getSherlockActivity()); //the DB Manager
		// Show-all uses the argument-less fetch; otherwise the closed flag, the TimeMillis
		// property and the active timetable id are passed.
		if (showAll) {
			exams = em.fetchAll();
			for (Exam e : exams)  Log.d("test", "id is " + e.getTimetableId());
		}
		else exams = em.fetchAll(showClosedExams, ExamDao.Properties.TimeMillis, getSettings().getActiveTimetableID());
		
		Log.d ("Exam list", "loaded " + exams.size() + " exams.");
		
		ArrayAdapter<Exam> adapter = new ArrayAdapter<Exam>(
				getSherlockActivity(), R.layout.exam_list_item, exams) {
			
			@Override
			public View getView (final int position, View exmView, ViewGroup parent) {
				ViewHolder holder; 
				Exam exam = getItem(position); 	 
				// A recycled row is reused only if it carries a holder tag; otherwise a new row is
				// inflated and its child views are looked up once.
				if (exmView !=null && exmView.getTag()!=null) {
					holder = (ViewHolder) exmView.getTag();
				} else {
					exmView = LayoutInflater.from(getActivity()).inflate(R.layout.exam_list_item, null);
					holder = new ViewHolder();
					holder.gradeView =(TextView) exmView.findViewById(R.id.exam_leftBorder);
					holder.subject = (TextView) exmView.findViewById(R.id.exam_subject);
					holder.type= (TextView) exmView.findViewById(R.id.exam_type);
					holder.date = (TextView) exmView.findViewById(R.id.exam_date);
					holder.weight= (TextView) exmView.findViewById(R.id.exam_weight);	
					holder.group = (TextView) exmView.findViewById(R.id.exam_group);
					holder.note = (ImageView) exmView.findViewById(R.id.exam_note);
					exmView.setTag(holder); //attach the view holder to the row
				}
				

				Subject subject = exam.getSubject();
				// The grade cell also serves as the coloured border, using the subject's colour
				// and its matching foreground colour.
				holder.gradeView.setBackgroundColor(subject.getColor().getInt());
				holder.gradeView.setTextColor(subject.getColor().getForegroundColor());
				holder.subject.setText(subject.getName());
				

				if (exam.getExamType() != null) {
					holder.type.setVisibility(View.VISIBLE);
					holder.type.setText("["+exam.getExamType().getName()+"]");
				}	 else {
					holder.type.setVisibility(View.GONE);
				}
				
				// The weight is shown only when set and not 1, e.g. 2.0 gives "2.0x"; null or 1
				// hides it.
				if (exam.getWeight()!= null && exam.getWeight() != 1.f) {
					holder.weight.setVisibility(View.VISIBLE);
					holder.weight.setText(exam.getWeight() + "x");
				} else {
					holder.weight.setVisibility(View.GONE);
				}
				
				// A null or non-positive grade leaves the cell blank with a single space, which
				// keeps the coloured border visible.
				if (exam.getGrade() != null && exam.getGrade() > 0) {
					holder.gradeView.setText(exam.getGrade()+"");
				} else {
					holder.gradeView.setText(" ");
				}
				
				if (exam.getNote() !=null && exam.getNote().length()>0) {
					holder.note.setVisibility(View.VISIBLE);
					// The listener is set again on every bind, so a recycled row toasts the note
					// of the exam it now shows.
					holder.note.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Tools.longToast(exam.getNote(), getSherlockActivity());
						}
					});
				} else {
					holder.note.setVisibility(View.GONE);
				}

				if (exam.getExamGroup() != null) {
					holder.group.setVisibility(View.VISIBLE);
					holder.group.setText(exam.getExamGroup().getName());
				} else {
					holder.group.setVisibility(View.GONE);
				}

				Date date = new Date (exam.getTimeMillis());
				holder.date.setText(format.format(date));

				exmView.setTag(holder);
			    
				return exmView;
				
			}

			// The row id is the exam's own id, which is the id the edit, delete and click handlers
			// receive.
			public long getItemId(int position) {
				Log.d("ExamList", "fetching id of exam on position " + position);
				return getItem(position).getId();
			};
	        
	        // Reads the exams field, which is the same list object handed to the adapter's
	        // constructor.
	        public Exam getItem(int position) {
	        	Log.d("examlist", "gettint exam on position " + position + " - " + getCount() + " items in total");
	            return exams.get(position);
	        }
			
			// Caches a row's child views so they are looked up only when the row is first
			// inflated.
			class ViewHolder {
				private TextView gradeView, subject, type, date, weight, group;
				private ImageView note;				
			}
	    };
		
		return adapter;
	}

	@Override
	protected void createNewEntity() {
		Intent createExamIntent= new Intent(getSherlockActivity(), ExamEditActivity.class);
		startActivityForResult(createExamIntent, ACTIVITY_NEW);			
	}
	

	/**
	 * Deletes through the manager and then reloads the list so the row disappears.
	 */
	@Override
	protected void deleteEntity(long id) {
		em.delete(id);
		refreshList();
	}

	@Override
	protected void editEntity(long id) {
		Intent i = new Intent(getSherlockActivity(), ExamEditActivity.class);
		i.putExtra(ExamEditActivity.KEY_EXAMID, id);
		startActivityForResult(i, ACTIVITY_EDIT);
	}

	
	/**
	 * Outside selectable mode a click does nothing here.
	 */
	@Override
	protected void onItemClicked(long id) {
		if (isSelectable()) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra(this.KEY_EXAM_ID, id);
			getActivity().setResult(Activity.RESULT_OK,returnIntent);
			getActivity().finish();
		}
    }
	
	/**
	 * Reloads whatever the request or result code, so a cancelled edit also triggers a refresh.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    refreshList();
	}

		
	
}
