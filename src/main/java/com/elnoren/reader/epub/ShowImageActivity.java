/*
 * Builds its view in code: an ImageView scaled to fit the centre, filled with a bitmap decoded
 * straight from the path in the launching intent.
 */
package com.elnoren.reader.epub;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/** Shows the image file given in the extra "filePath". */
public class ShowImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // decodeFile returns null for a missing or undecodable file, which leaves the view empty;
        // the file is decoded at full size.
        image.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("filePath")));
        setContentView(image);
    }
}
