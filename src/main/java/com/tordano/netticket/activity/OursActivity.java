/*
 * About screen that shows the app version, opens the contact and terms screens, and checks for
 * updates. Tapping the update row shows a loading box, then checkUpdate GETs JSON holding num,
 * fileName and description. If num is greater than the local version code, showUpdateDialog asks
 * the user, and confirming calls downloadUpdate, which hands the package to the system
 * DownloadManager and saves the returned id through AppUtils. The fields set from the response are
 * read later by the dialog and the download, so the check must succeed before either runs.
 */
package com.tordano.netticket.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tordano.netticket.R;
import com.tordano.netticket.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OursActivity extends BaseActivity implements View.OnClickListener {

    private Button backButton;
    private Button homeButton;
    private TextView titleView;
    private TextView versionView;
    private RelativeLayout updateLayout;
    private RelativeLayout termsLayout;
    private RelativeLayout contactLayout;
    /**
     * Version number from the server, compared with AppUtils.getVersionCode to decide whether to
     * offer an update.
     */
    private int latestVersionCode;

    /**
     * Set by the last successful update check; used for the dialog title and as the download's
     * file name.
     */
    private String fileName;
    private String updateDescription;
    /**
     * Created on first use and reused afterwards; the title and message are set only when the
     * builder is first created.
     */
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog updateDialog;

    private DownloadManager downloadManager;
    /**
     * Id returned by enqueue, also stored through AppUtils.setDownloadId.
     */
    private long downloadId;
    DownloadManager.Request downloadRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_ours);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

        homeButton = (Button) findViewById(R.id.home);
        titleView = (TextView) findViewById(R.id.title);
        homeButton.setVisibility(View.INVISIBLE);
        titleView.setText("关于我们");

        backButton = (Button) findViewById(R.id.bt_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        versionView = (TextView) findViewById(R.id.tv_version);
        versionView.setText("版本号:" + AppUtils.getVersionName(this));

        updateLayout = (RelativeLayout) findViewById(R.id.rl_update);
        updateLayout.setOnClickListener(this);

        termsLayout = (RelativeLayout) findViewById(R.id.rl_terms);
        termsLayout.setOnClickListener(this);

        contactLayout = (RelativeLayout) findViewById(R.id.rl_contact);
        contactLayout.setOnClickListener(this);

        // Fetched once here; downloadUpdate uses it to enqueue the request.
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_update:
                // The loading box shown here is dismissed by checkUpdate or showUpdateDialog
                // depending on the outcome.
                showLoading();
                checkUpdate();
                break;
            case R.id.rl_contact:
                startActivity(new Intent(this, ContactActivity.class));
                break;
            case R.id.rl_terms:
                startActivity(new Intent(this, TermActivity.class));
                break;
            default:
                break;
        }
    }


    private void checkUpdate() {
        // Without a network no request is sent and only the loading box is dismissed.
        if (AppUtils.checkNetwork(this)) {
            AsyncHttpClient client = new AsyncHttpClient();
            AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
                @Deprecated
                @Override
                public void onSuccess(int statusCode, String content) {
                    System.out.println(content);
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        // Any missing key throws JSONException, leading to the failure toast;
                        // fields read before the missing key keep their new values.
                        latestVersionCode = jsonObject.getInt("num");
                        fileName = jsonObject.getString("fileName");
                        updateDescription = jsonObject.getString("description");

                        // Example: server num 5 with local version code 4 shows the dialog; num 4
                        // with local 4 shows the already-latest toast.
                        if (latestVersionCode > AppUtils.getVersionCode(OursActivity.this)) {
                            showUpdateDialog();
                        } else {
                            dismissLoading();
                            AppUtils.showToast(OursActivity.this,"已是最新版本,无需更新");
                        }
                    } catch (JSONException e) {
                        dismissLoading();
                        AppUtils.showToast(OursActivity.this,"检查更新失败,请稍后重试");
                        e.printStackTrace();
                    }
                }

                @Deprecated
                @Override
                public void onFailure(int statusCode, Throwable error,String content) {
                    dismissLoading();
                    AppUtils.showToast(OursActivity.this,"检查更新失败,请稍后重试");
                }
            };
            client.get("http://api.transit.example/api/app/check", asyncHttpResponseHandler);
        } else {
            dismissLoading();
        }
    }

    @Deprecated
    private void showUpdateDialog() {
        if (dialogBuilder == null) {
            dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
            dialogBuilder.setTitle("发现新版本,请升级APP至版本" + fileName);
            dialogBuilder.setMessage(updateDescription);

            // Not cancelable, so the back key cannot close the dialog; the user must pick one of
            // the two buttons.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The download goes to the app's external files directory, so it is started
                    // only when external storage is mounted.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        downloadUpdate("http://api.transit.example/api/app/update", fileName, updateDescription);
                    } else {
                        Toast.makeText(OursActivity.this, "SD卡不可用，请插入SD卡",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The empty listener still closes the dialog, because AlertDialog dismisses itself
            // after a button click.
            dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        if (updateDialog == null) {
            updateDialog = dialogBuilder.create();
        }
        // Prevents showing the dialog twice; the loading box is dismissed only on this branch.
        if (!updateDialog.isShowing()) {
            dismissLoading();
            updateDialog.show();
        }
    }

    @Deprecated
    public void downloadUpdate(String downloadUrl,String fileName,String description) {

        downloadRequest = new DownloadManager.Request(Uri.parse(downloadUrl));
        downloadRequest.setAllowedOverRoaming(false);
        // The destination name comes from the fileName field, while the title below uses the
        // parameter; the one call shown passes the field, so both are the same.
        downloadRequest.setDestinationInExternalFilesDir(OursActivity.this,Environment.DIRECTORY_DOWNLOADS, this.fileName);
        downloadRequest.setShowRunningNotification(true);
        downloadRequest.setTitle(fileName);
        downloadRequest.setDescription(description);
        // The package-archive MIME type makes the system treat the finished file as an installable
        // APK.
        downloadRequest.setMimeType("application/vnd.android.package-archive");
        // enqueue returns at once, and the system service carries out the download in the
        // background.
        downloadId = downloadManager.enqueue(downloadRequest);
        AppUtils.setDownloadId(this,downloadId);
    }

}
