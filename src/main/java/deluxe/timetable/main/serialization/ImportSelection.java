/*
 * Lists the .json files in the settings directory and returns the one the user taps. The directory
 * is read again on each resume, so files added meanwhile appear. If the directory can't be listed,
 * a toast names it and the screen closes without a result. A tap returns the file's absolute path
 * under ImportExportActvity.IMPORT_FILENAME with RESULT_OK, which the import screen reads in
 * onActivityResult.
 */
package deluxe.timetable.main.serialization;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import deluxe.timetable.main.activities.TrackedSherlockActivity;
import deluxe.timetable.main.tool.Tools;

import java.io.File;
import java.io.FileFilter;

import tobi.tools.timetable.R;

public class ImportSelection extends TrackedSherlockActivity{

	private ListView list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.import_selectlist);
		this.setTitle(R.string.import_selection_title);
		this.list = (ListView) this.findViewById(R.id.importlist);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		File basedir = this.getSettings().getDirectory();
		FileFilter ff = new FileFilter() {
			
			@Override
			public boolean accept(File pathname) {
                if (pathname.isFile()) {
                    String filename = pathname.getName();
                    // With no dot, lastIndexOf gives -1, so the whole name is compared. E.g.
                    // 'a.JSON' passes, while 'a.json.bak' fails.
                    int dotposition = filename.lastIndexOf(".");
                    if (filename.substring(dotposition + 1, filename.length()).equalsIgnoreCase("json")) {
                        return true;
                    }
                }
                return false;
			}
		};
		
		File[] fileList = basedir.listFiles(ff);
		// listFiles gives null when the directory is missing or can't be read; an existing empty
		// directory gives an empty array and an empty list.
		if(fileList != null){
			this.setAdapter(fileList);
		}else{
			Tools.longToast(this.getString(R.string.sorry_no_files_found_at_dir, basedir.toString()), this.getApplicationContext());
			this.finish();
		}
	}
	
	private void setAdapter(final File[] files){
		
		ArrayAdapter<File> adapter = new ArrayAdapter<File>(this.getApplicationContext(), android.R.layout.simple_list_item_2, files){

			@Override
			public View getView(int position, View convertView, ViewGroup parent){
				View view = null;
				// A recycled row is reused when offered; only text1 is filled, with the file name.
				if(convertView == null){
					LayoutInflater lInflater = LayoutInflater.from(getApplicationContext());
					view = lInflater.inflate(android.R.layout.simple_list_item_2, null);
				}else{
					view = convertView;
				}
				
				String filename = files[position].getName();
				TextView tv1 = (TextView) view.findViewById(android.R.id.text1);
				tv1.setText(filename);
				tv1.setTextColor(getResources().getColor(R.color.basedark));
				return view;
			}
		};
		
		this.list.setAdapter(adapter);
		this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same array the adapter shows, so the tapped row maps to its
				// file.
				File file = files[position];
				Intent result = new Intent();
				result.putExtra(ImportExportActvity.IMPORT_FILENAME, file.getAbsolutePath());
				ImportSelection.this.setResult(RESULT_OK,result);
				ImportSelection.this.finish();
			}
		});
	}
	
}
