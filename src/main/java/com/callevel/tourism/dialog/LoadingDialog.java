/*
 * Shows a centered loading dialog with a settable message line and an image whose frame animation
 * runs only while the dialog is showing: show starts it and dismiss stops it.
 */
package com.callevel.tourism.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevel.tourism.R;

public class LoadingDialog extends Dialog {

    private TextView messageView;
    private AnimationDrawable animation;

    public LoadingDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        setContentView(R.layout.customdialoglayout);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(false);
        ImageView loadingView = (ImageView) findViewById(R.id.loadingImageView);
        // The layout must give this image an AnimationDrawable background, or this cast throws.
        animation = (AnimationDrawable) loadingView.getBackground();
        messageView = (TextView) findViewById(R.id.id_tv_loadingmsg);
        setCancelable(true);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        animation.stop();
    }

    @Override
    public void show() {
        // Starting the animation here and stopping it in dismiss ties its run time to the dialog's
        // visibility.
        animation.start();
        super.show();
    }
}
