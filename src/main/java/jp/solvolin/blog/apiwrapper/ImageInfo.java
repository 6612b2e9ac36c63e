/*
 * Parcelable holder of one image's link path, thumbnail path and alt name. writeToParcel writes
 * the three strings in field order, and CREATOR reads them back in that same order through the
 * three-argument constructor. The order must stay identical in both places or the fields come back
 * swapped.
 */
package jp.solvolin.blog.apiwrapper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 記事に載せる画像の情報.
 * imagePath はリンク先（画像本体のURLまたは file:// のパス）、thumbnailPath は img の src、imageName は img の alt.
 */
public class ImageInfo implements Parcelable {

    public static final Parcelable.Creator<ImageInfo> CREATOR = new Parcelable.Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel source) {
            return new ImageInfo(source.readString(), source.readString(), source.readString());
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };

    public String imagePath;
    public String thumbnailPath;
    public String imageName;

    /**
     * Leaves thumbnailPath and imageName null; writeString and readString carry nulls through the
     * parcel.
     */
    public ImageInfo(String imagePath) {
        this.imagePath = imagePath;
    }

    public ImageInfo(String imagePath, String thumbnailPath, String imageName) {
        this.imagePath = imagePath;
        this.thumbnailPath = thumbnailPath;
        this.imageName = imageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeString(thumbnailPath);
        dest.writeString(imageName);
    }
}
