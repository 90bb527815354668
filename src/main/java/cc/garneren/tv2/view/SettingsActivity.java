/*
 * Lets the user choose which player to prefer and whether to decode in hardware or software, and
 * shows the app version name with the Android release. Each setting is read from the stored app
 * info to check the matching radio button. Only after that is a change listener attached, which
 * writes 0 or 1 back through TVApplication and shows a toast. The focus listeners on each button
 * set the text colour.
 */
package cc.garneren.tv2.view;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.garneren.tv2.R;
import cc.garneren.tv2.base.TVApplication;

public class SettingsActivity extends BaseActivity {
    private RadioGroup rgPlayerType;
    private RadioButton rbIjk;
    private RadioButton rbMedia;

    /**
     * Value read once at start-up; later changes are written through TVApplication and this field
     * is not updated.
     */
    private int playerType;

    private RadioGroup rgPlayerDecode;
    private RadioButton rbHard;
    private RadioButton rbSoft;
    private int playerDecode;

    private TextView tvVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        rgPlayerType = findViewById(R.id.rg_player_type);
        rbIjk = findViewById(R.id.rb_player_ijk);
        rbMedia = findViewById(R.id.rb_player_media);

        rgPlayerDecode = findViewById(R.id.rg_player_decode);
        rbHard = findViewById(R.id.rb_player_decode_hard);
        rbSoft = findViewById(R.id.rb_player_decode_soft);

        tvVersion = findViewById(R.id.tv_version);

        // Both init methods check the stored choice before attaching their change listeners, so
        // setting up the screen does not write the setting back or show a toast.
        initPlayerType();
        initPlayerDecode();

        // 版本信息
        tvVersion.setText(String.format(getResString(R.string.msg_settings_version),
                TVApplication.getAppInfo().getVername(), Build.VERSION.RELEASE));
    }

    private void initPlayerType() {
        playerType = TVApplication.getAppInfo().getPlayerType();
        // Stored value 0 selects the ijk button; any other value, not just 1, selects the media
        // button.
        if (playerType == 0) {
            rbIjk.setChecked(true);
        } else {
            rbMedia.setChecked(true);
        }

        rgPlayerType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.rb_player_ijk) {
                    // 0 is saved for the ijk button and 1 for the media button, the same encoding
                    // initPlayerType reads back.
                    TVApplication.setPlayerType(0);
                    toast("优先启用默认播放器");
                } else if (checkedId == R.id.rb_player_media) {
                    TVApplication.setPlayerType(1);
                    toast("优先启用兼容播放器");
                }
            }
        });
        rbIjk.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (rbIjk != null) {
                    if (hasFocus) {
                        rbIjk.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        rbIjk.setTextColor(getResources().getColor(R.color.white));
                    }
                }
            }
        });
        rbMedia.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (rbMedia != null) {
                    if (hasFocus) {
                        rbMedia.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        rbMedia.setTextColor(getResources().getColor(R.color.white));
                    }
                }
            }
        });
    }

    private void initPlayerDecode() {
        // Stored value 0 checks hardware decoding; any other value checks software decoding.
        playerDecode = TVApplication.getAppInfo().getPlayerDecode();
        if (playerDecode == 0) {
            rbHard.setChecked(true);
        } else {
            rbSoft.setChecked(true);
        }

        rgPlayerDecode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                if (checkedId == R.id.rb_player_decode_hard) {
                    // 0 is saved for hardware and 1 for software, matching the reading in
                    // initPlayerDecode.
                    TVApplication.setPlayerDecode(0);
                    toast("设置硬解成功");
                } else if (checkedId == R.id.rb_player_decode_soft) {
                    TVApplication.setPlayerDecode(1);
                    toast("设置软解成功");
                }
            }
        });
        rbHard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (rbHard != null) {
                    if (hasFocus) {
                        rbHard.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        rbHard.setTextColor(getResources().getColor(R.color.white));
                    }
                }
            }
        });
        rbSoft.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (rbSoft != null) {
                    if (hasFocus) {
                        rbSoft.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        rbSoft.setTextColor(getResources().getColor(R.color.white));
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
