/*
 * Shows the image at the launching intent's data Uri in a crop view. On Done, it writes the crop
 * to a JPEG in the photo cache directory and returns that file's Uri as the OK result. onLoad
 * reads the Uri and shape that initIntent stores, and the views that initViews looks up, so both
 * must run before it.
 */
package org.n.account.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import bolts.Task;

import java.io.File;

import org.n.account.core.utils.Utils;
import org.n.account.ui.R;
import org.n.account.ui.component.cropview.CropUtil;
import org.n.account.ui.component.cropview.CropView;
import org.n.account.ui.utils.UIAccountUtils;

/**
 * Crop photo for avatar if 0. otherwise crop photo by square shape.
 */
public class CropPhotoActivity extends SDKActivity implements View.OnClickListener {
    public int cropShape = 0;

    public Uri mCropFileUri;

    public CropView mCropView;

    public TextView mCancelTv;
    public TextView mDoneTv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_crop_photo);
    }

    @Override
    public void initIntent(Intent intent) {
        mCropFileUri = intent.getData();
        // A missing crop_shape extra defaults to 0, the circle.
        cropShape = intent.getIntExtra("crop_shape", 0);
    }

    @Override
    public void initViews() {
        mCropView = Utils.findView(this, R.id.crop_view);
        mCancelTv = Utils.findView(this, R.id.crop_cancel_tv);
        mDoneTv = Utils.findView(this, R.id.crop_done_tv);
        mDoneTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
    }

    @Override
    public void onLoad() {
        // Shape 0 uses a 120 dp circle; any other value uses a 250 dp square.
        if (cropShape == 0) {
            mCropView.of(mCropFileUri)
                    .asCircle(UIAccountUtils.dp2px(this, 120))
                    .initialize(this);
        } else {
            // square shape
            mCropView.of(mCropFileUri)
                    .asSquare(UIAccountUtils.dp2px(this, 250))
                    .initialize(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.crop_done_tv) {
            // Saving runs on a background executor so the UI thread stays free. The loading dialog
            // is dismissed, the result set and the activity finished back on the UI thread.
            showLoading("");
            Task.BACKGROUND_EXECUTOR.submit(new Runnable() {
                @Override
                public void run() {
                    // Every crop writes to the same cropped.jpg, replacing the previous one, on
                    // external or internal storage as getPhotoCacheDir decides.
                    final Uri destination = Uri.fromFile(new File(UIAccountUtils.getPhotoCacheDir(CropPhotoActivity.this), "cropped.jpg"));
                    CropUtil.saveOutput(CropPhotoActivity.this, destination, mCropView.getOutput(), 90);
                    CropPhotoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CropPhotoActivity.this.dismissLoading();
                            Intent intent = new Intent();
                            intent.setData(destination);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    });
                }
            });
        } else if (v.getId() == R.id.crop_cancel_tv) {
            // Cancel finishes without calling setResult, so the caller receives the default
            // canceled result.
            finish();
        }
    }
}
