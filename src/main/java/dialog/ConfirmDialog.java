/*
 * Collects a callback and two flags through setters; show then builds and shows a new
 * MaterialDialog each time from the values current at that moment. Setters therefore take effect
 * only if they are called before show. Button presses are forwarded to the callback when one is
 * set.
 */
package dialog;

import android.content.Context;

import com.BelreFen.VideoShow.VideoMakerFree.R;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Asks before leaving a screen. OK calls onConfirm; the other button calls onCancel and reads
 * "Save" while saving is enabled.
 */
public class ConfirmDialog {
    private final Context context;
    private ConfirmCallback callback;
    /**
     * When false, the back key and outside touches do not close the dialog, so one of the two
     * buttons must be pressed. When the dialog is closed that way, neither callback method is
     * called.
     */
    private boolean dismissible = false;
    private boolean saveEnabled = false;

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    public void setCallback(ConfirmCallback callback) {
        this.callback = callback;
    }

    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }

    public void setSaveEnabled(boolean saveEnabled) {
        this.saveEnabled = saveEnabled;
    }

    public void show() {
        new MaterialDialog.Builder(context)
                .title(R.string.exit_title)
                .content(R.string.exit_content)
                .positiveText(R.string.ok)
                .negativeText(saveEnabled ? R.string.strSave : R.string.cancel)
                .cancelable(dismissible)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (callback != null) callback.onConfirm();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (callback != null) callback.onCancel();
                    }
                })
                .show();
    }
}
