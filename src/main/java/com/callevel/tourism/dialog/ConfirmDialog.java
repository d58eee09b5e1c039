/*
 * Builds a centered, full-width confirmation dialog from a fixed layout and wires up its cancel
 * button. The constructor looks up the message view, both buttons, the dividers and the button
 * row, then installs a default cancel handler so the dialog can be closed before any caller
 * configures it. setCancelButton can later replace that text and handler.
 */
package com.callevel.tourism.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callevel.tourism.R;

public class ConfirmDialog extends Dialog {

    private TextView messageView;
    private Button cancelButton;
    private Button okButton;
    private LinearLayout buttonLayout;
    private View verticalDivider, horizontalDivider;

    public ConfirmDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        setContentView(R.layout.dialog_layout);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        messageView = (TextView) findViewById(R.id.context);
        cancelButton = (Button) findViewById(R.id.cancle);
        okButton = (Button) findViewById(R.id.ok);
        verticalDivider = findViewById(R.id.vline);
        horizontalDivider = findViewById(R.id.hline);
        buttonLayout = (LinearLayout)findViewById(R.id.dialog_btn_layout);

        // A null listener makes the cancel button only dismiss the dialog.
        setCancelButton("取消",null);
    }

    /**
     * Replaces the cancel button's text and click handler; the new handler hands the ok button and
     * this dialog to the listener, if one is given, and then dismisses in every case.
     */
    public void setCancelButton(String text, final ConfirmListener listener) {
        cancelButton.setText(text);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(okButton,ConfirmDialog.this);
                }
                dismiss();
            }
        });
    }

    public interface ConfirmListener {
        void onConfirm(Button okButton,ConfirmDialog dialog);
    }

}
