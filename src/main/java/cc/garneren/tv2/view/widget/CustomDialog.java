package cc.garneren.tv2.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cc.garneren.tv2.R;

/**
 * Dialog that gets the customDialog style when built through Builder; the plain constructors use
 * whatever theme the caller passes.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 辅助类
     */
    public static class Builder {
        private CustomDialog dialog;
        private View view;

        public Builder(Context context){
            dialog = new CustomDialog(context, R.style.customDialog);
        }

        public Builder setContentView(View view) {
            this.view = view;
            return this;
        }

        /**
         * Each call adds the view to the same dialog again, so call it once per Builder, after
         * setContentView.
         */
        public CustomDialog create(){
            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            return dialog;
        }
    }

}
