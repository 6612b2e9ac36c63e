// Stand-in for android.databinding.DataBinderMapper, the class the data binding processor generates
// (none runs here). The served runtime (com.android.databinding:library:1.3.1) creates it with
// new DataBinderMapper() in DataBindingUtil and reads TARGET_MIN_SDK in ViewDataBinding. This one
// hands each call on to the app's mapper, jp.solvolin.blog.DataBinderMapperImpl, and the mappers
// that one lists in collectDependencies(). Subclasses override the calls they answer.
package android.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataBinderMapper {
	// 14 or more: ViewDataBinding keeps a binding in the view tag R.id.dataBinding.
	static final int TARGET_MIN_SDK = 14;

	private List<DataBinderMapper> mappers;

	private List<DataBinderMapper> mappers() {
		if (mappers == null) {
			mappers = new ArrayList<DataBinderMapper>();
			// Only the runtime's own instance hands on; a subclass that does not override a call answers nothing.
			if (getClass() == DataBinderMapper.class) {
				DataBinderMapper app = new jp.solvolin.blog.DataBinderMapperImpl();
				mappers.add(app);
				mappers.addAll(app.collectDependencies());
			}
		}
		return mappers;
	}

	public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
		for (DataBinderMapper mapper : mappers()) {
			ViewDataBinding binding = mapper.getDataBinder(component, view, layoutId);
			if (binding != null) {
				return binding;
			}
		}
		return null;
	}

	public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
		for (DataBinderMapper mapper : mappers()) {
			ViewDataBinding binding = mapper.getDataBinder(component, views, layoutId);
			if (binding != null) {
				return binding;
			}
		}
		return null;
	}

	public int getLayoutId(String tag) {
		for (DataBinderMapper mapper : mappers()) {
			int layoutId = mapper.getLayoutId(tag);
			if (layoutId != 0) {
				return layoutId;
			}
		}
		return 0;
	}

	public String convertBrIdToString(int id) {
		for (DataBinderMapper mapper : mappers()) {
			String name = mapper.convertBrIdToString(id);
			if (name != null) {
				return name;
			}
		}
		return null;
	}

	public List<DataBinderMapper> collectDependencies() {
		return Collections.emptyList();
	}
}
