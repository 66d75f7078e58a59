/*
 * Downloads one file on a background thread and then opens it in a viewer chosen by its extension.
 * execute takes the URL, the file name and the save directory, in that order. onPreExecute shows a
 * modal progress dialog, and doInBackground fetches the body over HTTP and publishes percentages
 * that onProgressUpdate puts into the dialog. onPostExecute hides the dialog and either starts an
 * ACTION_VIEW intent or shows an error toast. The strings "success" and "fail" carry the outcome
 * from the background step to the UI step.
 */
package com.umeng.fb.example.proguard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.milazo.eactivity.R;
import com.milazo.eactivity.ui.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载文件并按后缀名打开 (.pdf, .ppt, .pptx, .doc, .docx, 图片)
 */
public class FileDownloadTask extends AsyncTask<String, Integer, String> {

    /**
     * Built on the first showDialog call and reused; it must exist before updateProgress runs,
     * which onPreExecute ensures.
     */
    private MaterialDialog progressDialog;

    private Context context;

    private String savePath;

    private String tag = "DownloadTask";

    private String url;

    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask runs the latter after the former
     * finishes, so the value is visible there.
     */
    private String fileName;

    @Override
    protected String doInBackground(String... params) {
        return downloadFile(params);
    }

    @Override
    protected void onPostExecute(String result) {
        openFile(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }

    /**
     * The context must be able to host a dialog and start activities, since this class does both.
     */
    public FileDownloadTask(Context context) {
        this.context = context;
    }

    public void showDialog() {
        if (progressDialog == null) {
            // A determinate bar with a maximum of 100, matching the percentages published below;
            // it is not cancelable, so it closes only through hideDialog.
            progressDialog = new MaterialDialog.Builder(context)
                    .content(R.string.loading)
                    .progress(false, 100, true)
                    .contentGravity(GravityEnum.CENTER)
                    .cancelable(false)
                    .build();
        }

        // Calling showDialog twice leaves a single dialog showing.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideDialog() {
        // Does nothing if the dialog was never built or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        showDialog();
    }

    /**
     * 下载文件
     */
    protected String downloadFile(String... params) {
        // Needs at least three params, or this throws ArrayIndexOutOfBoundsException on the
        // background thread.
        url = params[0];
        fileName = params[1];
        savePath = params[2];

        // A new client per task; its connection manager is shut down in the finally block.
        HttpClient client = new DefaultHttpClient();
        HttpResponse response;
        InputStream is = null;
        FileOutputStream fout = null;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        HttpGet get = new HttpGet(url);

        try {
            response = client.execute(get);

            // Returning before the FileOutputStream exists leaves no file behind, and the finally
            // block still shuts the client down.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return "fail";
            }

            // Created here but written only after the whole body is in memory; a failure while
            // reading or writing deletes it, so the next tap downloads again.
            fout = new FileOutputStream(savePath + fileName);

            is = response.getEntity().getContent();
            long fileLength = response.getEntity().getContentLength();
            byte[] data = new byte[1024];
            int readCount = 0;
            int totalCount = 0;
            while ((readCount = is.read(data)) != -1) {
                totalCount += readCount;
                // E.g. 512 of 2048 bytes gives 0.25, published as 25. With no length (-1, as for a
                // chunked reply) no progress is published.
                float value = (float) totalCount / fileLength;
                int progress = (int) (value * 100);
                if (fileLength > 0) {
                    publishProgress(progress);
                }
                bout.write(data, 0, readCount);
            }
            data = bout.toByteArray();
            fout.write(data, 0, data.length);
        } catch (Exception e) {
            if (fout != null) {
                new File(savePath + fileName).delete();
            }
            return "fail";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            client.getConnectionManager().shutdown();
        }
        return "success";
    }

    /**
     * 更新进度
     */
    protected void updateProgress(Integer... values) {
        // values[0] is a percentage from 0 to 100, as computed in downloadFile.
        progressDialog.setProgress(values[0]);

    }

    /**
     * 打开下载文件
     */
    protected void openFile(String result) {
        hideDialog();

        if (result.equals("success")) {
            try {
                // Opens the file from BaseActivity.DOWNLOAD_DIR plus fileName; savePath is not
                // consulted here.
                File file = new File(BaseActivity.DOWNLOAD_DIR + fileName);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Text after the last dot, in lower case: "a.PDF" gives "pdf". A name with no dot
                // yields the whole name. Unmatched text gives the type "*/*".
                String type = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
                Log.i(tag, "type = " + type);
                if (type.equals("pdf")) {
                    type = "application/pdf";
                } else if (type.equals("ppt")) {
                    type = "application/vnd.ms-powerpoint";
                } else if (type.equals("pptx")) {
                    type = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
                } else if (type.equals("doc")) {
                    type = "application/msword";
                } else if (type.equals("docx")) {
                    type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                } else if (type.equals("jpg") || type.equals("jpeg")) {
                    type = "image/jpeg";
                } else if (type.equals("bmp")) {
                    type = "image/bmp";
                } else if (type.equals("png")) {
                    type = "image/png";
                } else {
                    type = "*/*";
                }

                intent.setDataAndType(Uri.fromFile(file), type);
                context.startActivity(intent);
            } catch (Exception e) {
                // Covers, e.g., ActivityNotFoundException when no installed app handles the chosen
                // type.
                Toast.makeText(context, R.string.open_file_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Any result other than "success", that is "fail", ends here.
            Toast.makeText(context, R.string.load_file_error, Toast.LENGTH_SHORT).show();
        }
    }
}
