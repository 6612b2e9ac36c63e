// Stand-in for com.android.databinding.library.baseAdapters.DataBinderMapperImpl, the mapper the data
// binding processor generates for the adapters library (not served). The app's DataBinderMapperImpl
// lists it as a dependency; it maps no layouts, so it answers nothing.
package com.android.databinding.library.baseAdapters;

import android.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
