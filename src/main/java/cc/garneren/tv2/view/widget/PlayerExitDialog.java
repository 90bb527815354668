/*
 * Confirmation dialog for leaving the player: Cancel dismisses it, and Confirm dismisses it and
 * then finishes the PlayerActivity. One shared focus listener swaps the backgrounds of both
 * buttons, and show() and dismiss() check isShowing() first so repeated calls do nothing.
 */
package cc.garneren.tv2.view.widget;

import android.view.View;
import android.widget.TextView;

import cc.garneren.tv2.R;
import cc.garneren.tv2.view.PlayerActivity;

import com.zhy.autolayout.utils.AutoUtils;

public class PlayerExitDialog {

    private final PlayerActivity mActivity;
    private CustomDialog mDialog;
    private TextView btnCancel;
    private TextView btnConfirm;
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

    public PlayerExitDialog(PlayerActivity activity) {
        mActivity = activity;
        View view = View.inflate(mActivity, R.layout.dialog_player_exit, null);
        AutoUtils.auto(view);   //分辨率适配

        btnConfirm = view.findViewById(R.id.btn_confirm);
        btnCancel = view.findViewById(R.id.btn_cancel);

        // Building through the Builder gives the dialog the customDialog style and fills it with
        // the inflated layout.
        mDialog = new CustomDialog.Builder(mActivity).setContentView(view).create();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before finish() keeps the dialog window from outliving the activity
                // that owns it.
                dismiss();
                mActivity.finish();
            }
        });

        btnCancel.setOnFocusChangeListener(buttonFocusListener);
        btnConfirm.setOnFocusChangeListener(buttonFocusListener);
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    /**
     * The isShowing() guard makes a second show() call do nothing.
     */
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
