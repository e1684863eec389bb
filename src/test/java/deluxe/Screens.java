/*
 * Renders an activity's window off-screen into a 480x800 ARGB bitmap and writes it out as a PNG.
 * save calls layout first, so the decor view has a measured size before it is drawn.
 */
package deluxe;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves what an activity shows as a PNG under target/screens, drawn at 480x800 pixels.
 */
public final class Screens {

    private Screens() {
    }

    /** Lays the activity's window out at 480x800 pixels. */
    public static View layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // EXACTLY specs pin the decor to 480x800 whatever its content asks for, so its size
        // matches the bitmap created in save.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        return decor;
    }

    public static File save(Activity activity, String name) throws Exception {
        View decor = layout(activity);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        // mkdirs creates target/screens on first use; a file of the same name is overwritten by
        // the stream below.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // Closing in finally releases the file even when compress throws.
            out.close();
        }
        return file;
    }
}
