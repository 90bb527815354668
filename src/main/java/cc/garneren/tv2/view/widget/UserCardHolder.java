/*
 * Abstract holder that only requires subclasses to supply their card View.
 */
package cc.garneren.tv2.view.widget;

import android.view.View;
import android.widget.TextView;

public abstract class UserCardHolder {

    private TextView tvNickname;

    private TextView tvScore;

    public abstract View getView() ;

}
