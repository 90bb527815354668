/*
 * Shows the pending app upgrade reported by Bugly Beta and lets the user start a download or
 * cancel it. onCreate fills the version, size, date and feature texts from Beta.getUpgradeInfo(),
 * sets the start button from the current strategy task, and registers a download listener whose
 * callbacks refresh the button and the progress display. updateBtn is the one place that maps a
 * task status to the start button's label. onDestroy unregisters the listener, and pressing Back
 * sends the user to the home screen and calls TVApplication.exit().
 */
package cc.garneren.tv2.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.garneren.tv2.R;
import cc.garneren.tv2.base.TVApplication;
import cc.garneren.tv2.util.DateUtils;

import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;

public class UpgradeActivity extends BaseActivity {
    TextView tvVersion;
    TextView tvSize;
    TextView tvDate;
    TextView tvFeature;
    TextView tvProgress;
    ProgressBar progressBar;
    Button btnStart;
    Button btnCancel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);

        tvVersion = findViewById(R.id.tv_version);
        tvSize = findViewById(R.id.tv_size);
        tvDate= findViewById(R.id.tv_date);
        tvFeature = findViewById(R.id.tv_feature);
        progressBar = findViewById(R.id.progress_bar);
        tvProgress = findViewById(R.id.tv_progress);
        btnStart = findViewById(R.id.btn_start);
        btnCancel = findViewById(R.id.btn_cancel);

        DownloadTask downloadTask = Beta.getStrategyTask();
        // updateBtn ignores a null task, so with no strategy task the button keeps the text from
        // the layout.
        updateBtn(downloadTask);
        tvVersion.setText(String.format(getResString(R.string.tip_upgrade_version),
                Beta.getUpgradeInfo().versionName));
        // Size is shown in decimal megabytes by integer division, truncated: 25,600,000 bytes
        // shows as "25M", and anything under 1,000,000 bytes as "0M".
        tvSize.setText(String.format(getResString(R.string.tip_upgrade_size),
                Beta.getUpgradeInfo().fileSize/1000/1000 + "M"));
        tvDate.setText(String.format(getResString(R.string.tip_upgrade_date),
                DateUtils.getYmdhms(Beta.getUpgradeInfo().publishTime)));
        tvFeature.setText(Beta.getUpgradeInfo().newFeature);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click calls startDownload again, and the returned task's status sets the
                // new label through updateBtn.
                DownloadTask task = Beta.startDownload();
                updateBtn(task);
                task.getStatus();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any running download is cancelled before the screen closes.
                Beta.cancelDownload();
                finish();
            }
        });

        Beta.registerDownloadListener(new DownloadListener() {
            @Override
            public void onReceive(DownloadTask downloadTask) {
                updateBtn(downloadTask);
                // Percentage by double division, truncated by the int cast: 3,000 of 8,000 bytes
                // gives 37.5, shown as 37%.
                int p = (int)((double)downloadTask.getSavedLength()/(double)downloadTask.getTotalLength()*100);
                progressBar.setProgress(p);
                tvProgress.setText(p+"%");
            }

            @Override
            public void onCompleted(DownloadTask downloadTask) {
                updateBtn(downloadTask);
            }

            @Override
            public void onFailed(DownloadTask downloadTask, int code, String message) {
                updateBtn(downloadTask);
            }
        });
    }


    /**
     * A null task is ignored, and statuses not listed in the switch leave the label as it was.
     */
    public void updateBtn(DownloadTask downloadTask) {
        if (downloadTask == null) {
            return;
        }
        // Button text follows the download task status code
        switch (downloadTask.getStatus()) {
            case DownloadTask.DOWNLOADING:
                btnStart.setText(R.string.btn_pause);
                break;
            case DownloadTask.COMPLETE:
                btnStart.setText(R.string.btn_install);
                break;
            case DownloadTask.PAUSED:
                btnStart.setText(R.string.btn_download_restart);
                break;
            case DownloadTask.INIT:
            case DownloadTask.DELETED:
            case DownloadTask.FAILED:
                btnStart.setText(R.string.btn_download_start);
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops listener callbacks from reaching this activity's views after it is
        // destroyed.
        Beta.unregisterDownloadListener();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                // Handled on the key-down of Back only: the home launcher is started and
                // TVApplication.exit() is called, and the event is still passed to super
                // afterwards.
                case KeyEvent.KEYCODE_BACK:
                    Intent mainIntent = new Intent(Intent.ACTION_MAIN);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mainIntent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(mainIntent);
                    TVApplication.exit();
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
