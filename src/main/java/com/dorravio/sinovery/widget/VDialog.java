/*
 * Wraps an AppCompatDialog whose content is one of three layouts, picked by Type when it is built.
 * The constructor inflates that layout and wraps it in the dialog. After that, callers set the
 * message and the button listeners, then call show and dismiss. Message setters look up
 * text_message in the inflated view and button setters look up btn_ok or btn_cancel in the dialog,
 * so each setter needs the chosen layout to contain that id. Touches outside the dialog do not
 * cancel it.
 */
package com.dorravio.sinovery.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatDialog;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorravio.sinovery.R;

public class VDialog {

    public enum Type {
        ALERT, PROGRESS, SELECT
    }

    private Context context;
    private Type type;
    private View view;
    private AppCompatDialog dialog;

    /**
     * Inflates with a null parent, so the layout's own root is the dialog content.
     */
    public VDialog(Context context, Type type) {
        this.context = context;
        this.type = type;
        switch (type) {
            case ALERT:
                view = LayoutInflater.from(context).inflate(R.layout.widget_dialog_alert, null);
                break;
            case PROGRESS:
                view = LayoutInflater.from(context).inflate(R.layout.widget_dialog_progress, null);
                break;
            case SELECT:
                view = LayoutInflater.from(context).inflate(R.layout.widget_dialog_select, null);
                break;
            default:
                break;
        }
        initDialog();
    }

    private void initDialog() {
        // dialog is still null on the first call from the constructor, so the body runs once per
        // instance.
        if (dialog == null) {
            dialog = new AppCompatDialog(context);
            dialog.setContentView(view);
            // Outside touches cannot close it, so the user has to use a button or the back key.
            dialog.setCanceledOnTouchOutside(false);

            // Only SELECT gets a default cancel handler that dismisses the dialog; ALERT and
            // PROGRESS get none here.
            if (type == Type.SELECT) {
                dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A later setCancelClick replaces this listener, so the new one has to
                        // dismiss the dialog itself if that is wanted.
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    public void setMessage(String message) {
        TextView messageView = view.findViewById(R.id.text_message);
        messageView.setText(message);
    }

    public void setMessage(Spanned message) {
        TextView messageView = view.findViewById(R.id.text_message);
        messageView.setText(message);
    }

    public void setMessage(int id) {
        TextView messageView = view.findViewById(R.id.text_message);
        // id is a string resource id, not a number to display.
        messageView.setText(id);
    }

    public void setConfirmClick(View.OnClickListener clickListener) {
        // The listener is only attached; a click does not dismiss the dialog unless the listener
        // does it.
        dialog.findViewById(R.id.btn_ok).setOnClickListener(clickListener);
    }

    public void setConfirmClick(int id, View.OnClickListener clickListener) {
        Button btn = dialog.findViewById(R.id.btn_ok);
        // id is a string resource that replaces the button label.
        btn.setText(id);
        btn.setOnClickListener(clickListener);
    }

    public void setCancelClick(View.OnClickListener clickListener) {
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(clickListener);
    }

    public void setCancelClick(int id, View.OnClickListener clickListener) {
        Button btn = dialog.findViewById(R.id.btn_cancel);
        btn.setText(id);
        btn.setOnClickListener(clickListener);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        dialog.setOnDismissListener(dismissListener);
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener keyListener) {
        dialog.setOnKeyListener(keyListener);
    }

    public boolean isShowing() {
        // Returns false rather than failing when no dialog exists.
        return dialog != null ? dialog.isShowing() : false;
    }

    public void show() {
        // Calls while it is already showing do nothing, so repeated show calls open one dialog.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        // Dismiss only acts when showing, so extra calls are harmless.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
