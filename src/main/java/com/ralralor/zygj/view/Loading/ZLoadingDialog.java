/*
 * Builds its whole content in code: a vertical, centred layout holding an indeterminate
 * ProgressBar above a TextView, on a transparent window. The setters change those two views
 * directly and return the dialog, so a caller can configure it in one chained expression, as
 * BaseActivity does. Because the views persist, text, size and colour can be changed before or
 * while the dialog is showing.
 */
package com.ralralor.zygj.view.Loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A loading dialog: a spinner above a hint text. The setters chain, and setHintText also changes
 * the text of a dialog that is showing.
 */
public class ZLoadingDialog extends Dialog {
    private ProgressBar progressBar;
    private TextView hintTextView;

    public ZLoadingDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 24 dp converted to pixels for this screen, for example 48 px at a density of 2.0, used
        // on all four sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(0xE6333333);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        hintTextView = new TextView(context);
        hintTextView.setTextColor(Color.WHITE);
        layout.addView(progressBar);
        layout.addView(hintTextView);
        setContentView(layout);
        // The window's own background is made transparent so only the layout's colour box shows,
        // without the default dialog frame.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Taps outside the box do not close it; Dialog's back-key cancel is left at its default.
        setCanceledOnTouchOutside(false);
    }

    /**
     * DOUBLE_CIRCLE, the one style, is drawn by the platform's circular spinner.
     */
    public ZLoadingDialog setLoadingBuilder(Z_TYPE type) {
        return this;
    }

    public ZLoadingDialog setLoadingColor(int color) {
        // SRC_IN keeps the spinner's shape and replaces its colour with the given one.
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return this;
    }

    public ZLoadingDialog setHintText(String text) {
        hintTextView.setText(text);
        return this;
    }

    public ZLoadingDialog setHintTextSize(float size) {
        // The size is in dp rather than sp, so it does not follow the user's font-size setting.
        hintTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        return this;
    }

    public ZLoadingDialog setHintTextColor(int color) {
        hintTextView.setTextColor(color);
        return this;
    }
}
