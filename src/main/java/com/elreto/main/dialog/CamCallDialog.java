/*
 * Shows a given view as a dialog with the given theme, sizing its window by converting the width
 * and height from dp to pixels.
 */
package com.elreto.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * 来电对话框：以给定样式显示 view，宽高以 dp 计
 */
public class CamCallDialog extends Dialog {

    public CamCallDialog(Context context, int width, int height, View view, int style) {
        super(context, style);
        setContentView(view);
        float density = context.getResources().getDisplayMetrics().density;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // For example, a width of 300 at density 2.0 gives 600 px, and the cast drops any
        // fraction, so 1.5 × 201 gives 301.
        params.width = (int) (width * density);
        params.height = (int) (height * density);
        // The changed attributes apply only once they are set back on the window.
        getWindow().setAttributes(params);
    }
}
