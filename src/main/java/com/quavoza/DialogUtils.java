/*
 * Creates and returns a dialog with no window title bar, showing the caller's title, the caller's
 * view in its content area, and two buttons wired to one listener; the caller must show it and
 * dismiss it. The content view is added to dialog_content, so it must not already have a parent.
 */
package com.quavoza;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Builds the app's custom dialog: a title, any content view and a negative and a positive button
 * that report to a DialogListener. The buttons leave dismissing to the listener.
 */
public class DialogUtils {

    public interface DialogListener {
        void onPositiveButton();

        void onNegativeButton();
    }

    public static Dialog createCustomDialog(Activity activity, String title, View content,
                                            String negative, String positive, boolean cancelable,
                                            final DialogListener listener) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_message_layout);
        // When false, neither the back key nor an outside tap closes the dialog, so the listener
        // has to close it.
        dialog.setCancelable(cancelable);
        ((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
        ((ViewGroup) dialog.findViewById(R.id.dialog_content)).addView(content);

        Button negativeButton = dialog.findViewById(R.id.btn_negative);
        negativeButton.setText(negative);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Neither button dismisses the dialog here; the listener decides.
                listener.onNegativeButton();
            }
        });
        Button positiveButton = dialog.findViewById(R.id.btn_positive);
        positiveButton.setText(positive);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPositiveButton();
            }
        });
        return dialog;
    }
}
