/*
 * Shows a single image full screen. The image's URI string comes from the launching intent's "img"
 * extra, which is parsed with Uri.parse and passed to the layout's ImageView.
 */
package com.android.touch.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.eosmobi.assistive.touch.R;

public class ImgShareActivity extends Activity {

    private ImageView shareImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.img_share);
        shareImage = (ImageView) findViewById(R.id.img);
        Intent intent = getIntent();
        String img = intent.getStringExtra("img");
        shareImage.setImageURI(Uri.parse(img));
    }
}
