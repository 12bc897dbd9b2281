/*
 * Browses the cloud disk one folder at a time and keeps the opened folders in path. Tapping a
 * folder pushes it and reloads, Back pops one level, and each load replaces the observed LiveData
 * listing. The open folder is handed to CloudDiskUploader, together with its share when path
 * starts at one, to save the given attachment or upload a picked local file. The uploader's
 * messages come back through showMessage. In choose mode, file taps toggle entries in chosen, and
 * OK returns them to the caller.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.CloudDiskUploader;
import com.elnoren.mobile.clouddisk.api.CloudDiskApi;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.network.ApiResponse;
import com.elnoren.network.RetrofitFactory;
import com.elnoren.study.account.AccountManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's cloud disk, folder by folder (own folders and shares). In it the user can save an
 * attachment into the open folder ("attachment" extra), upload a local file into it, or, in choose
 * mode, pick files for the caller (result Bundle "data" with "selectedCloudList").
 */
public class CloudFileListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, CloudDiskUploader.MessageCallback, Observer<ApiResponse<List<CloudDiskFile1>>> {
    /**
     * The only mode value with its own behaviour: it shows OK and lets file taps toggle a pick.
     */
    public static final int MODE_CHOOSE = 1;
    static final String EXTRA_MODE = "mode";
    static final String EXTRA_SELECT_TYPE = "selectType";
    static final String EXTRA_MAX_COUNT = "maxCount";
    static final String EXTRA_SELECTED = "selectedIds";
    static final String EXTRA_ATTACHMENT = "attachment";
    static final int REQUEST_PICK_FILE = 1;

    /**
     * Opened folders from the top level down. Empty means the top level, and the last entry is the
     * open folder.
     */
    private final ArrayList<CloudDiskFile1> path = new ArrayList<>();
    /**
     * Files picked in choose mode. The list is kept across folder changes, so picks from several
     * folders are returned together.
     */
    private final ArrayList<CloudDiskFile1> chosen = new ArrayList<>();
    /**
     * The entries now shown, in list order, so a tap position indexes straight into it.
     */
    private List<CloudDiskFile1> items = new ArrayList<>();
    private int mode;
    /**
     * Zero or less means no limit on picks.
     */
    private int maxCount;
    private Attachment attachment;
    private ListView listView;
    private TextView titleView;
    private TextView messageView;
    /**
     * The listing being observed, kept so it can be detached when another folder loads.
     */
    private LiveData<ApiResponse<List<CloudDiskFile1>>> listing;

    /**
     * Opens the screen for a result. context must be an Activity because of the cast below.
     */
    public static void start(Context context, int mode, int selectType, int maxCount, ArrayList<String> selected, int requestCode) {
        Intent intent = new Intent(context, CloudFileListActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        intent.putExtra(EXTRA_SELECT_TYPE, selectType);
        intent.putExtra(EXTRA_MAX_COUNT, maxCount);
        intent.putStringArrayListExtra(EXTRA_SELECTED, selected);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the screen to save the attachment into a folder. No result is expected.
     */
    public static void startForSave(Context context, Attachment attachment) {
        Intent intent = new Intent(context, CloudFileListActivity.class);
        intent.putExtra(EXTRA_ATTACHMENT, attachment);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_file_list);
        mode = getIntent().getIntExtra(EXTRA_MODE, 0);
        maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 0);
        attachment = getIntent().getParcelableExtra(EXTRA_ATTACHMENT);
        titleView = (TextView) findViewById(R.id.tvTitle);
        messageView = (TextView) findViewById(R.id.tvMessage);
        listView = (ListView) findViewById(R.id.lvFiles);
        listView.setOnItemClickListener(this);
        // Save shows only when an attachment came in, and OK only in choose mode. Upload is always
        // shown.
        findViewById(R.id.btnSave).setVisibility(attachment != null ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnOk).setVisibility(mode == MODE_CHOOSE ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnUpload).setOnClickListener(this);
        findViewById(R.id.btnOk).setOnClickListener(this);
        load();
    }

    private CloudDiskFile1 folder() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * The share the open folder lies in: the first folder of the path when it is a share.
     */
    private CloudDiskFile1 share() {
        // Only the first entry of path is checked, so a folder nested anywhere below a share still
        // reports that share.
        return !path.isEmpty() && path.get(0).getShareInfo() != null ? path.get(0) : null;
    }

    private void load() {
        CloudDiskFile1 folder = folder();
        titleView.setText(folder == null ? getString(R.string.cloud_disk) : folder.getName());
        // At the top level there is no target folder, so save and upload are disabled.
        findViewById(R.id.btnSave).setEnabled(folder != null);
        findViewById(R.id.btnUpload).setEnabled(folder != null);
        // Detaching the old listing keeps a late answer for the previous folder from replacing the
        // new folder's list.
        if (listing != null) {
            listing.removeObserver(this);
        }
        listing = RetrofitFactory.createBuilder().baseUrl("https://disk.example/").create(CloudDiskApi.class)
                .getFolders(AccountManager.getInstance().getAccount().getPuid(), folder == null ? "0" : folder.getResid());
        listing.observe(this, this);
    }

    @Override
    public void onChanged(@Nullable ApiResponse<List<CloudDiskFile1>> response) {
        // A loading state leaves the current list in place.
        if (response == null || response.isLoading()) {
            return;
        }
        if (response.isSuccess() && response.data != null) {
            items = response.data;
            List<String> names = new ArrayList<>();
            for (CloudDiskFile1 item : items) {
                // Folders get a "[+] " prefix and picked files get a check mark.
                names.add((item.isFile() ? "" : "[+] ") + item.getName() + (chosen.contains(item) ? " ✓" : ""));
            }
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        } else if (response.isError()) {
            showMessage(response.error.getMessage());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A folder tap pushes the folder in any mode. A file tap does nothing outside choose mode.
        CloudDiskFile1 item = items.get(position);
        if (!item.isFile()) {
            path.add(item);
            load();
        } else if (mode == MODE_CHOOSE) {
            if (chosen.contains(item)) {
                chosen.remove(item);
            } else if (maxCount <= 0 || chosen.size() < maxCount) {
                chosen.add(item);
            }
            // Redraws the same items so the check marks follow the change, without sending a new
            // request.
            onChanged(ApiResponse.success(items));
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only at the top level. Inside a folder it goes up one level.
        if (path.isEmpty()) {
            super.onBackPressed();
        } else {
            path.remove(path.size() - 1);
            load();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSave) {
            CloudDiskUploader.getInstance(this).uploadAttachment(this, attachment, folder(), share(), this);
        } else if (v.getId() == R.id.btnUpload) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            startActivityForResult(intent, REQUEST_PICK_FILE);
        } else {
            // Only OK is left here. The picks go back as a Bundle under "data", with the list
            // under "selectedCloudList".
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("selectedCloudList", chosen);
            setResult(RESULT_OK, new Intent().putExtra("data", bundle));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a Uri goes on to upload.
        if (requestCode != REQUEST_PICK_FILE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            File file = toFile(data.getData());
            CloudDiskUploader.getInstance(this).uploadFile(this, file, folder(), share(), this);
        } catch (IOException e) {
            // A copy failure is shown as a message, not thrown.
            showMessage(getString(R.string.cloud_file_unreadable));
        }
    }

    /**
     * The picked file itself, or a copy of a content Uri under its display name.
     */
    private File toFile(Uri uri) throws IOException {
        // A file Uri already names a readable path, so no copy is made.
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // Falls back to the last path segment when the provider gives no display name.
        String name = uri.getLastPathSegment();
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        // getName drops any directory part of the display name, so the copy always lands directly
        // in the cache directory. An existing file with the same name is overwritten.
        File file = new File(getCacheDir(), new File(name).getName());
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    @Override
    public void showMessage(String msg) {
        messageView.setText(msg);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        // After the save-success message the open folder is reloaded, so the newly saved file
        // shows.
        if ("保存成功".equals(msg)) {
            load();
        }
    }
}
