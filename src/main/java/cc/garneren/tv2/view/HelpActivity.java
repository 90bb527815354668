/*
 * Help screen that fills one TextView by formatting the msg_settings_version string with the app's
 * version name from TVApplication and the device's Android release.
 */
package cc.garneren.tv2.view;

import android.os.Bundle;
import android.widget.TextView;

import cc.garneren.tv2.R;
import cc.garneren.tv2.base.TVApplication;

public class HelpActivity extends BaseActivity {

  private TextView tvVersion;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_help);

    tvVersion = findViewById(R.id.iv_version);
    tvVersion.setText(String.format(getResString(R.string.msg_settings_version), TVApplication.getAppInfo().getVername(), android.os.Build.VERSION.RELEASE));

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
}
