/*
 * Confirmation dialog for quitting the app, built from dialog_quit with the customDialog style.
 * Cancel only dismisses, while Confirm dismisses and then calls TVApplication.exit(). One focus
 * listener swaps the backgrounds of both buttons, and show() and dismiss() check isShowing() so
 * repeated calls have no effect.
 */
package cc.garneren.tv2.view.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.garneren.tv2.R;
import cc.garneren.tv2.base.TVApplication;

import com.zhy.autolayout.utils.AutoUtils;

public class QuitDialog {

    private Context context;
    private CustomDialog mDialog;
    private TextView btnCancel;
    private TextView btnConfirm;
    private ImageView qrcodeImage;
    /**
     * The focused button turns lightskyblue; losing focus restores bg_black_transparent.
     */
    private View.OnFocusChangeListener buttonFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                v.setBackgroundResource(R.color.lightskyblue);
            } else {
                v.setBackgroundResource(R.color.bg_black_transparent);
            }
        }
    };

    /**
     * Any Context is accepted, because Confirm goes through TVApplication instead of finishing a
     * particular activity.
     */
    public QuitDialog(Context context) {
        this.context = context;
        View view = View.inflate(this.context, R.layout.dialog_quit, null);
        AutoUtils.auto(view);   //分辨率适配
        qrcodeImage = view.findViewById(R.id.iv_qrcode_donation);
        btnConfirm = view.findViewById(R.id.btn_confirm);
        btnCancel = view.findViewById(R.id.btn_cancel);
        mDialog = new CustomDialog.Builder(this.context).setContentView(view).create();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first so it is not left showing when control passes to
                // TVApplication.exit().
                mDialog.dismiss();
                TVApplication.exit();
            }
        });

        btnCancel.setOnFocusChangeListener(buttonFocusListener);
        btnConfirm.setOnFocusChangeListener(buttonFocusListener);
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void show() {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
