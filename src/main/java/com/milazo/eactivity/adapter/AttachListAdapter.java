/*
 * Binds attachment maps to rows that show the file name and the description, prefixed with a label
 * read once from resources. Each read button gets a click handler when its row is inflated. That
 * handler serves whatever item the recycled row shows later, so getView rewrites the button's tag
 * with the current position on every bind and the handler reads it back. Clicks overwrite the
 * fileName and file fields, which all rows share. isInDownloadDir gates every click before the
 * file is checked, opened or downloaded.
 */
package com.milazo.eactivity.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.milazo.eactivity.R;
import com.milazo.eactivity.ui.BaseActivity;
import com.umeng.fb.example.proguard.FileDownloadTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Attachment rows use the "filename", "description" and "url" keys. Pressing read opens the local
 * copy under DOWNLOAD_DIR when it exists; otherwise it passes url, name and DOWNLOAD_DIR to FileDownloadTask.
 */
public class AttachListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<HashMap<String, String>> infoList;

    private File file;
    private String fileName;
    private String activityDataDes;

    public AttachListAdapter(ArrayList<HashMap<String, String>> infoList, Context mContext) {
        super();
        this.infoList = infoList;
        this.mContext = mContext;

        activityDataDes = mContext.getResources().getString(R.string.activity_data_des);
    }

    @Override
    public int getCount() {
        return infoList == null ? 0 : infoList.size();
    }

    @Override
    public Object getItem(int i) {
        return infoList == null ? null : infoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final AttachListViewHolder holder;

        if (view == null) {

            holder = new AttachListViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_attachments_list, null, false);

            //初始化组件
            holder.titleView = (TextView) view.findViewById(R.id.itemAttachTitle);
            holder.descriptionView = (TextView) view.findViewById(R.id.itemAttachDescription);
            holder.readButton = (Button) view.findViewById(R.id.itemAttachReadBtn);

            holder.readButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag set on each bind below gives the row's current position, not the one
                    // it had when the listener was attached.
                    int position = (Integer) view.getTag();

                    fileName = infoList.get(position).get("filename");
                    // The name is joined to DOWNLOAD_DIR by plain string concatenation, so without
                    // a trailing separator it would attach to the last directory name.
                    file = new File(BaseActivity.DOWNLOAD_DIR + fileName);

                    // This runs before exists(), so a rejected name is neither opened nor handed
                    // to FileDownloadTask.
                    if (!isInDownloadDir(file)) {
                        Toast.makeText(mContext, R.string.open_file_error, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (file.exists()) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            // This takes the text after the last dot, in lower case. With no dot,
                            // -1 + 1 = 0 and the whole name is used. Any other extension gives the
                            // type "*/*".
                            String type = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
                            // Example: "Notes.PPTX" gives "pptx" and the Office presentation type.
                            if (type.equals("pdf"))
                                type = "application/pdf";
                            else if (type.equals("ppt"))
                                type = "application/vnd.ms-powerpoint";
                            else if (type.equals("pptx"))
                                type = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
                            else if (type.equals("doc"))
                                type = "application/msword";
                            else if (type.equals("docx"))
                                type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                            else if (type.equals("jpg") || type.equals("jpeg"))
                                type = "image/jpeg";
                            else if (type.equals("bmp"))
                                type = "image/bmp";
                            else if (type.equals("png"))
                                type = "image/png";
                            else
                                type = "*/*";
                            intent.setDataAndType(Uri.fromFile(file), type);
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(mContext, R.string.open_file_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        FileDownloadTask fileDownloadTask = new FileDownloadTask(mContext);
                        // The arguments are, in order, the remote url, the local name and the
                        // target directory.
                        fileDownloadTask.execute(infoList.get(position).get("url"), fileName, BaseActivity.DOWNLOAD_DIR);
                    }
                }
            });

            view.setTag(holder);
        } else {
            holder = (AttachListViewHolder) view.getTag();
        }
        // The tag is refreshed on every bind, recycled or new, so the row's listener resolves the
        // right item.
        holder.readButton.setTag(position);

        if (infoList != null) {
            //给组件赋值
            if (holder.titleView != null) {
                holder.titleView.setText(infoList.get(position).get("filename"));
            }

            if (holder.descriptionView != null) {
                // A missing description key is concatenated as the text "null".
                holder.descriptionView.setText(activityDataDes + infoList.get(position).get("description"));
            }
        }
        return view;
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before comparison. Example: with
     * DOWNLOAD_DIR at /sdcard/dl/, the name "../a.pdf" resolves to /sdcard/a.pdf and fails. A path
     * such as /sdcard/dl2/a.pdf also fails, because the prefix keeps the separator, /sdcard/dl/.
     * The directory itself fails too, since its own path lacks that trailing separator.
     */
    private boolean isInDownloadDir(File target) {
        try {
            String base = new File(BaseActivity.DOWNLOAD_DIR).getCanonicalPath();
            String path = target.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            // Any failure to canonicalize counts as outside the directory.
            return false;
        }
    }

    /**
     * Caches the three row views found at inflation, so rebinding skips findViewById.
     */
    private class AttachListViewHolder{
        public TextView titleView;
        public TextView descriptionView;
        public Button readButton;
    }
}
