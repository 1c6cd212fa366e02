/*
 * Collects a message, two button labels and a listener through chained setters, then builds an
 * AlertDialog from them in create. Confirm becomes the dialog's positive button and cancel its
 * negative one. Each press is forwarded to the listener when one is set.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with a confirm and a cancel button; the listener hears which one was pressed.
 */
public class ActionDialogBuilder {
    /**
     * Each method runs once per press, on the thread that delivers the dialog's clicks.
     */
    public interface Listener {
        void onConfirm();

        void onCancel();
    }

    private String message;
    private String cancelText;
    private String confirmText;
    private Listener listener;

    public ActionDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public ActionDialogBuilder setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public ActionDialogBuilder setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public ActionDialogBuilder setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The message and labels are read when create runs, so later setter calls do not change a
     * dialog already built. The listener field is read at click time, so setListener after create
     * still takes effect.
     */
    public Dialog create(Context context) {
        return new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener set, a press only closes the dialog, since AlertDialog
                        // buttons dismiss it by default.
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                }).create();
    }
}
