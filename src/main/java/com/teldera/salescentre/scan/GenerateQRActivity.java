/*
 * Shows a QR code built from the intent's "qr_data" extra, with a title and a description taken
 * from the other extras.
 */
package com.teldera.salescentre.scan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldera.salescentre.R;
import com.teldera.salescentre.utils.CommonUtil;
import com.teldera.salescentre.utils.QRCodeUtil;

/**
 * Shows "title", "desc" and the QR image of "qr_data".
 */
public class GenerateQRActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_qr);

        ((TextView) findViewById(R.id.common_title_text)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.generate_qr_desc)).setText(getIntent().getStringExtra("desc"));
        // A square two thirds of the display width, e.g. 720 by 720 pixels on a display 1080
        // pixels wide; the integer division rounds down.
        int size = CommonUtil.getDisplaySize(this).x * 2 / 3;
        ((ImageView) findViewById(R.id.generate_qr_image)).setImageBitmap(
                QRCodeUtil.createQRImage(getIntent().getStringExtra("qr_data"), size, size, null));
        // The shared title bar's back arrow is shown here and just closes the screen.
        findViewById(R.id.common_title_back).setVisibility(View.VISIBLE);
        findViewById(R.id.common_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
