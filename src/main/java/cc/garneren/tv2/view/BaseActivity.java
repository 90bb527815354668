/*
 * Base for the app's screens: each one registers itself with TVApplication when created and gets
 * short-toast and resource-string helpers.
 */
package cc.garneren.tv2.view;

import android.os.Bundle;
import android.widget.Toast;

import cc.garneren.tv2.base.TVApplication;

import com.zhy.autolayout.AutoLayoutActivity;

public class BaseActivity extends AutoLayoutActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after the superclass setup, so every subclass is registered before its own
        // onCreate body continues.
        TVApplication.addActivity(this);
    }

    public void toast(int resId)
    {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }
    public void toast(String msg)
    {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public String getResString(int id){
        return this.getResources().getString(id);
    }
}
