/*
 * Confirmation dialog for logging out from the user screen. Cancel just dismisses, while Confirm
 * posts the logout processor and leaves the outcome to its Handler. On success the Handler clears
 * the user session, closes VLANServer, dismisses and finishes the UserActivity; on failure it
 * shows a toast and dismisses. Both buttons share one focus listener that highlights the focused
 * one.
 */
package cc.garneren.tv2.view.widget;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cc.garneren.tv2.R;
import cc.garneren.tv2.api.CommonProcessors;
import cc.garneren.tv2.base.Processor;
import cc.garneren.tv2.base.TVApplication;
import cc.garneren.tv2.util.VLANServer;
import cc.garneren.tv2.view.UserActivity;

import com.zhy.autolayout.utils.AutoUtils;

public class LogoutDialog {

    private final UserActivity mActivity;
    private CustomDialog mDialog;
    private TextView btnCancel;
    private TextView btnConfirm;
    private Processor logoutProcessor;
    /**
     * lightskyblue marks the focused button and bg_black_transparent restores it when focus
     * leaves.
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

    public LogoutDialog(UserActivity activity) {
        mActivity = activity;
        View view = View.inflate(mActivity, R.layout.dialog_logout, null);
        AutoUtils.auto(view);   //分辨率适配

        btnConfirm = view.findViewById(R.id.btn_confirm);
        btnCancel = view.findViewById(R.id.btn_cancel);

        mDialog = new CustomDialog.Builder(mActivity).setContentView(view).create();

        // The Handler binds to the constructing thread's looper, so replies arrive on that thread
        // where the dialog and activity can be touched; replies tagged with another request id are
        // ignored.
        logoutProcessor = CommonProcessors.newLogoutProcessor(mActivity, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.arg1 == logoutProcessor.getRequestId()) {
                    if (msg.what == 1) {
                        TVApplication.getInstance().cleanUserSession();
                        VLANServer.close();
                        // The dialog is dismissed before finish() so its window does not outlive
                        // the activity that owns it.
                        mDialog.dismiss();
                        mActivity.finish();
                    } else {
                        mActivity.toast("退出登录失败");
                        mDialog.dismiss();
                    }
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open here; the Handler dismisses it once a matching reply
                // arrives.
                logoutProcessor.post();
            }
        });

        btnCancel.setOnFocusChangeListener(buttonFocusListener);
        btnConfirm.setOnFocusChangeListener(buttonFocusListener);
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    /**
     * The isShowing() guard makes a repeated show() do nothing.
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
