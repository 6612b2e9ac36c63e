/*
 * A picture tile that holds an ImageInfo, shows its image and has a remove icon. It inflates its
 * own layout in the constructor, so it can be created in code without XML. Setting an ImageInfo
 * starts an image load through Universal Image Loader. A click on the remove icon reports the
 * whole tile, so the handler can call getImageInfo to learn which image to remove.
 */
package jp.solvolin.blog.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import jp.solvolin.blog.R;
import jp.solvolin.blog.apiwrapper.ImageInfo;

public class ImageInfoView extends RelativeLayout {
    private static final String TAG = "ImageInfoView";

    private ImageInfo imageInfo;
    private ImageView imageView;
    private ImageView removeView;

    public ImageInfoView(Context context) {
        super(context);

        setupView(context);
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;

        // With a null path no load starts, and the ImageView keeps its previous content.
        if (this.imageInfo.imagePath != null) {
            ImageLoader.getInstance().displayImage(this.imageInfo.imagePath, new ImageViewAware(imageView), null, null);
        }
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setOnRemoveIconClickListener(final OnClickListener listener) {
        removeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the tile itself rather than the icon that was clicked.
                listener.onClick(ImageInfoView.this);
            }
        });
    }

    private void setupView(Context context) {
        // Attaching the layout to this view is what lets the findViewById calls below find the
        // child views.
        LayoutInflater.from(context).inflate(R.layout.view_imageinfo, this, true);

        imageView = (ImageView) findViewById(R.id.imageView);
        removeView = (ImageView) findViewById(R.id.removeImageView);
    }
}
