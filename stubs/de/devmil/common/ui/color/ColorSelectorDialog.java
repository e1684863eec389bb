package de.devmil.common.ui.color;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for devmil's colour picker dialog, which no registry serves: a grid of swatches over
 * the hue circle in three shades, plus the colour it was opened with. Tapping a swatch hands its
 * colour to the listener and closes the dialog.
 */
public class ColorSelectorDialog extends Dialog {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private static final int HUES = 12;
    private static final float[][] SHADES = { {1f, 1f}, {0.6f, 1f}, {1f, 0.6f} };

    private final OnColorChangedListener listener;
    private final int initialColor;

    public ColorSelectorDialog(Context context, OnColorChangedListener listener, int initialColor) {
        super(context);
        this.listener = listener;
        this.initialColor = initialColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout grid = new LinearLayout(getContext());
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.addView(swatch(initialColor), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size()));
        for (float[] shade : SHADES) {
            LinearLayout row = new LinearLayout(getContext());
            for (int i = 0; i < HUES; i++) {
                int color = Color.HSVToColor(new float[] {i * 360f / HUES, shade[0], shade[1]});
                row.addView(swatch(color), new LinearLayout.LayoutParams(0, size(), 1));
            }
            grid.addView(row);
        }
        setContentView(grid);
    }

    private int size() {
        return Math.round(32 * getContext().getResources().getDisplayMetrics().density);
    }

    private View swatch(final int color) {
        View swatch = new View(getContext());
        swatch.setBackgroundColor(color);
        swatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.colorChanged(color);
                dismiss();
            }
        });
        return swatch;
    }
}
