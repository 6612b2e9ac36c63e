/*
 * Maps a layout resource ID and its inflated views to the binding class for that layout, and lists
 * the base adapters mapper as a dependency to fall back on. A sparse table turns the layout
 * resource into a small local index. The single-view path checks the root view's tag before
 * building the comment reply binding. The multi-view path only checks that the first view has a
 * tag, then returns null. Layouts not in the table yield null.
 */
package jp.solvolin.blog;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.solvolin.blog.comment.CommentFragmentBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final SparseIntArray LAYOUT_IDS = new SparseIntArray(1);
  static {
    LAYOUT_IDS.put(R.layout.fragment_comment_reply, 1);
  }
  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a missing key, so every layout other than
    // fragment_comment_reply goes straight to the final return null.
    int localizedLayoutId = LAYOUT_IDS.get(layoutId);
    if(localizedLayoutId > 0) {
      Object tag = view.getTag();
      if(tag == null) throw new RuntimeException("view must have a tag");
      switch(localizedLayoutId) {
        case  1: {
          // The tag must be exactly this string; a view from the same layout carrying any other
          // tag is rejected with IllegalArgumentException instead of being bound.
          if ("layout/fragment_comment_reply_0".equals(tag)) {
            return new CommentFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_comment_reply is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }
  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = LAYOUT_IDS.get(layoutId);
    if(localizedLayoutId > 0) {
      Object tag = views[0].getTag();
      if(tag == null) throw new RuntimeException("view must have a tag");
    }
    return null;
  }
  @Override
  public final List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
