package deluxe.timetable.main.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import tobi.tools.timetable.R;

/**
 * Draws a view over the app background and saves it to external storage as PNG or JPEG.
 */
public class Screenshot {

	/**
	 * Matters only for JPEG, because PNG is lossless and the quality hint is ignored.
	 */
	private static final int IMAGE_QUALITY = 95;
	private static final String LOGTAG = "Screenshot";

	public final void take(final Context context, View lessonTable){
		Bitmap background = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.background);
		
		// Uses the measured size, so the view must already be measured. The background is drawn
		// first so the table paints over it.
		Bitmap returnedBitmap = Bitmap.createBitmap(lessonTable.getMeasuredWidth(), lessonTable.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		
		Paint paint = new Paint();
		canvas.drawBitmap(background, 0, 0, paint);
		lessonTable.draw(canvas);
		
		final Bitmap.CompressFormat format = getCompressFormat(context);
		final File path = saveBitmapToPhone(context, returnedBitmap, format);
		
		if (path != null)
			showSuccessDialog(path, context);
		else
			Tools.longToast(context.getString(R.string.unable_to_save_screenshot), context);
	}
	
	private CompressFormat getCompressFormat(Context context) {
		CompressFormat format;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Only "jpg", in any case, selects JPEG. Any other stored value gives PNG.
		String filetype = pref.getString("screenshot_format", "png");
		if (filetype.equalsIgnoreCase("jpg")){
			format = Bitmap.CompressFormat.JPEG;
		} else {
			format = Bitmap.CompressFormat.PNG;
		}
		return format;
	}
	
	// Shows dialog after successful saving
	private void showSuccessDialog(final File path, final Context context) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String saveMessage = context.getString(R.string.screenshot_successfully_saved, path.getPath());
		// The file's extension is the format's name.
		final String type = path.getName().endsWith(".JPEG") ? "image/jpeg" : "image/png";
		
		// Not cancelable, so the dialog closes only through one of its three buttons.
		builder.setMessage(saveMessage)
				.setCancelable(false)
				.setPositiveButton(context.getString(R.string.open), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(path), type);
						context.startActivity(intent);
					}
				})
				.setNeutralButton(context.getString(R.string.share), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent share = new Intent(Intent.ACTION_SEND);
						share.setType(type);						
						share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(path));
						context.startActivity(Intent.createChooser(share, context.getString(R.string.share)));
					}
				})
				.setNegativeButton(context.getString(R.string.close), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * saves given Bitmap in the given format to the phone.
	 * @param	context	Context used for the toast
	 * @param	returnedBitmap	Bitmap which should be saved
	 * @param	format	Format in which the file should be saved (JPG, PNG etc...)
	 * @return	the file the bitmap was written to, or null if the bitmap was null or could not be
	 * 			written
	 */
	private File saveBitmapToPhone(Context context, Bitmap returnedBitmap, CompressFormat format) {
		// Stays null when the bitmap is null. The caller treats null as failure and shows an error
		// toast.
		File output = null;
		if(returnedBitmap != null){
			try {
				output = getFilePath(format);
				FileOutputStream stream = new FileOutputStream(output);
				returnedBitmap.compress(format, IMAGE_QUALITY, stream);
				stream.close();
				Log.d(LOGTAG,"output finished");
				Tools.longToast("Screenshot erstellt!", context);
			} catch (IOException e) {
				// Nothing was written, so the caller shows its error toast.
				Log.e(LOGTAG,"error:"+e.getMessage());
				output = null;
			}
		}
		else
			Log.d(LOGTAG,"the received bitmap was null.");
		return output;
	}
	
	private File getFilePath(CompressFormat format){
		String path;
		// Uses the external storage root when it is mounted, otherwise the public Downloads
		// directory. Files go into its "stundenplan" subfolder.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			path = Environment.getExternalStorageDirectory().getAbsolutePath();		
		else
			path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		File saveDirectory = new File(path+"/stundenplan");
		if(!saveDirectory.isDirectory()){
			// The result is not checked. If the folder is missing, opening the stream throws
			// FileNotFoundException, which is caught and reported as a failure.
			saveDirectory.mkdir();
			Log.d(LOGTAG,"directory "+saveDirectory+" didn't exist and was created");
		}
		Calendar cal = Calendar.getInstance();
		// The name holds only the date, with the month 1-based and unpadded. The extension is the
		// enum name, "PNG" or "JPEG". A second shot on the same day overwrites the first.
		String filename = "shot_"+cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DATE)+"."+format.toString();

		return new File(saveDirectory,filename);
	}
}
