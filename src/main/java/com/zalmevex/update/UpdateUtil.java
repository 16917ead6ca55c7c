/*
 * Checks a server for a newer app version and, if there is one, takes the user through a dialog, a
 * download with progress, and the package installer. start sends a GET to url, parses the body as
 * JSON and compares its versionCode with the stored one. A higher remote code opens the update
 * dialog, whose confirm button downloads into the app's external files directory, and a finished
 * download launches an install intent. Fields are normally filled by UpdateUtilBuilder; start
 * needs a non-empty url and a non-null handler, and the dialogs need activity set.
 */
package com.zalmevex.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpFileCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新控件
 */

public class UpdateUtil {
    private UpdateListener updateListener;
    private String url;
    private String host;
    /**
     * Passed to HttpUtils.downloadFile; start will not run without it, even though only the
     * download uses it.
     */
    private Handler handler;
    private Activity activity;
    /**
     * The installed version's code. The remote versionCode must be strictly greater for the update
     * dialog to appear, so an equal code counts as up to date.
     */
    private long versionCode;
    /**
     * When true, a check that finds no newer version shows a toast saying the app is current; when
     * false, that result is silent.
     */
    private boolean isShowError;


    public  final String TAG = "UpdateUtil";



    public UpdateUtil() {
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public UpdateListener getUpdateListener() {
        return updateListener;
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isShowError() {
        return isShowError;
    }

    public void setShowError(boolean showError) {
        isShowError = showError;
    }

    public void destory(){

    }

    public void  start(){
        // Without url or handler the check is skipped and only a log line is written; no listener
        // callback fires in that case.
        if(!TextUtils.isEmpty(url)&&handler!=null){
            if(updateListener!=null){
                updateListener.onStartRequest();
            }
            HttpUtils.getInstance().get(url, new HttpCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    // A network failure calls onEndRequest before onError, the reverse of the
                    // order used when JSON parsing fails below.
                    if(updateListener!=null){
                        updateListener.onEndRequest();
                        updateListener.onError();
                    }

                }

                @Override
                public void onSuccess(Call call, String body) {
                // A malformed body or a missing key, whether here or inside showUpdateDialog, ends
                // in the catch block below, which reports onError.
                JSONObject json = null;
                      try {
                    json =new JSONObject(body);
                // Example: a stored versionCode of 5 and a body with versionCode 6 open the
                // dialog; a remote 5 or lower takes the up-to-date branch.
                if(versionCode<json.getLong("versionCode")){
                    showUpdateDialog(json);
                }else{
                          if(isShowError){
                              ToastUtil.showShort(getActivity().getApplicationContext(),"当前版本为最新");
                          }

                }

            } catch (JSONException e) {
                e.printStackTrace();
                   if(updateListener!=null){
                       updateListener.onError();
                   }
            } finally {
                // Runs whatever the parse outcome, so onEndRequest follows onError when parsing
                // fails and is this callback's only listener call when it succeeds.
                if(updateListener!=null){
                    updateListener.onEndRequest();
                }
            }

                }
            });

        }else {
          //缺少必要参数
            Log.e(TAG,"请增加更新地址和handler");
        }
    }



    /**
     * Reads all display keys before any click listener is attached, so a missing key throws before
     * the dialog is shown.
     */
    private void showUpdateDialog(@NonNull  final JSONObject jsonObject) throws JSONException {
        final  Dialog dialog = new Dialog(getActivity(),R.style.dialog);

        View mView = View.inflate(getActivity().getApplicationContext(),R.layout.update_dialog_layout,null);



        dialog.setContentView(mView);
        dialog.setCanceledOnTouchOutside(false);

      final   SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd");
        TextView dataTime = (TextView) mView.findViewById(R.id.datatime);
        TextView message = (TextView) mView.findViewById(R.id.message);
        TextView ok = (TextView) mView.findViewById(R.id.ok);
        TextView cannel = (TextView) mView.findViewById(R.id.cannel);
        TextView versionName = (TextView) mView.findViewById(R.id.versionName);


        message.setText(jsonObject.getString("content"));
        dataTime.setText(sdf.format(new Date(jsonObject.getLong("postTime"))));
        versionName.setText("V"+jsonObject.getString("versionName"));


        // needUpdate "Y" makes the update mandatory: the cancel button is hidden and back cannot
        // close the dialog, leaving only the upgrade button. Any other value keeps the dialog
        // optional.
        if(jsonObject.getString("needUpdate").equals("Y")){
            ok.setText("立即升级");
            cannel.setVisibility(View.GONE);
            dialog.setCancelable(false);
        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(dialog.isShowing()){
                        dialog.dismiss();
                    }
                    // downUrl is read only on click. With a non-empty host it is joined to host by
                    // plain concatenation, for example host "H" and downUrl "/a.apk" give
                    // "H/a.apk"; otherwise downUrl must be a full URL.
                    if(TextUtils.isEmpty(host)){
                        showProgressDialog(jsonObject.getString("downUrl"));
                    }else {
                        showProgressDialog(host+jsonObject.getString("downUrl"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        cannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });


        // Skips showing when the activity is finishing, because a dialog cannot attach to the
        // window of a closing activity.
        if(!getActivity().isFinishing()){

            dialog.show();
        }

    }



    private void showProgressDialog( String fileUrl){

        final Dialog dialog = new Dialog(getActivity(),R.style.dialog);
        View mView  = View.inflate(getActivity().getApplicationContext(),R.layout.update_progress,null);
        dialog.setContentView(mView);


        ProgressBar progressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
        TextView Textprogress = (TextView) mView.findViewById(R.id.progress);



        dialog.setCancelable(true);
        dialog.show();


        // Saves under the fixed name update.apk in the first app-specific external files
        // directory, which needs no storage permission.
        File file =new File(ContextCompat.getExternalFilesDirs(getActivity().getApplicationContext(),null)[0],"update.apk");

        HttpUtils.getInstance().downloadFile(getHandler(), fileUrl,file, new HttpFileCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                ToastUtil.showShort(getActivity().getApplicationContext(),"下载失败");
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public void onSuccess(Call call, File apkPath) {
                ToastUtil.showShort(getActivity().getApplicationContext(),"下载成功");
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                //7.0 起不能把 file:// 交给安装器，改用 FileProvider 的 content:// 并授予读取权限
                Uri apkUri;
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    // The authority is the package name plus ".fileprovider" and must match a
                    // provider declared in the manifest whose paths cover the external files
                    // directory; otherwise getUriForFile throws.
                    apkUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName()+".fileprovider", apkPath);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }else {
                    apkUri = Uri.parse("file://" + apkPath.getAbsolutePath());
                }
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                getActivity().startActivity(intent);

            }

            @Override
            public void onProgress(long progressByte, long allByte) {
                // Example: 5242880 of 10485760 bytes gives 0.5, so the bar is set to 50 on a 0 to
                // 100 scale and the label reads 5.00Mb/10.00Mb.
                float progress = ((float)progressByte)/allByte;
                DecimalFormat decimalFormat=new DecimalFormat("0.00");


                progressBar.setProgress((int) (progress*100));
                Textprogress.setText(decimalFormat.format(progressByte/(1024.0*1024.0))+"Mb" +"/"+decimalFormat.format(allByte/(1024.0*1024.0))+"Mb");

            }
        });
    }
}
