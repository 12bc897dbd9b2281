/*
 * Full-screen preview of one image from the list passed in "selectedBmp", built in code as the
 * image above optional Delete and Replace buttons. Delete ends the screen at once; Replace opens
 * AlbumActivity and ends when a photo comes back. Either way finishWithResult tags the item with a
 * PreviewResult and returns it alone in a one-element "selectedBmp" list, so the caller learns the
 * action and the index from that result.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.elnoren.reader.util.TextUtil;
import com.fanzhou.common.ImageItem;
import com.fanzhou.common.PreviewConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览："selectedBmp" 中第 "position" 张；可删除（结果 opt 1）或换成相册里的另一张（opt 2）。
 */
public class AlbumGalleryActivity extends Activity {
    private static final int REQUEST_REPLACE = 1;
    private ArrayList<ImageItem> items;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = (ArrayList<ImageItem>) getIntent().getSerializableExtra("selectedBmp");
        position = getIntent().getIntExtra("position", 0);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // The extras must hold a list with an item at "position"; position defaults to 0.
        ImageItem item = items.get(position);
        // A local path takes precedence. Only when it is empty is the remote imgUrl turned into a
        // full address by TextUtil.buildImageUrl.
        Glide.with(this).load(TextUtils.isEmpty(item.getImagePath()) ? TextUtil.buildImageUrl(item.getImgUrl()) : item.getImagePath()).into(image);
        PreviewConfig config = item.getConfig();
        // Without a PreviewConfig both buttons are shown; with one, each button appears only when
        // its flag is 1.
        if (config == null || config.getShowOpt() == 1) {
            Button delete = new Button(this);
            delete.setText("删除");
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithResult(1, null);
                }
            });
            root.addView(delete);
        }
        if (config == null || config.getReplace() == 1) {
            Button replace = new Button(this);
            replace.setText("替换");
            replace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(AlbumGalleryActivity.this, AlbumActivity.class), REQUEST_REPLACE);
                }
            });
            root.addView(replace);
        }
        setContentView(root);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REPLACE && resultCode == RESULT_OK && data != null) {
            List<ImageItem> picked = (List<ImageItem>) data.getSerializableExtra("selectedBmp");
            // Backing out of the album, or picking nothing, leaves this preview open with no
            // result.
            if (picked != null && !picked.isEmpty()) {
                finishWithResult(2, picked.get(0).getImagePath());
            }
        }
    }

    /**
     * Changes the item inside the list received here and then returns it. For example, replacing
     * the item at position 2 gives PreviewResult(2, 2, imgUrl) and sets imagePath to the new
     * photo's path. Delete passes a null path, so the old path is kept.
     */
    private void finishWithResult(int opt, String newPath) {
        ImageItem item = items.get(position);
        item.setResult(new ImageItem.PreviewResult(opt, position, item.getImgUrl()));
        if (newPath != null) {
            item.setImagePath(newPath);
        }
        ArrayList<ImageItem> result = new ArrayList<>();
        result.add(item);
        setResult(RESULT_OK, new Intent().putExtra("selectedBmp", result));
        finish();
    }
}
