// Stand-in for LicenseView (a view library not served): lists each <license name="...">text</license> of an XML resource.
package com.larswerkman.licenseview;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LicenseView extends ScrollView {
	private final LinearLayout list;

	public LicenseView(Context context) {
		super(context);
		list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setPadding(32, 16, 32, 16);
		addView(list);
	}

	public void setLicenses(int xmlResId) throws XmlPullParserException, IOException {
		list.removeAllViews();
		XmlResourceParser parser = getResources().getXml(xmlResId);
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && "license".equals(parser.getName())) {
				TextView name = new TextView(getContext());
				name.setTypeface(Typeface.DEFAULT_BOLD);
				name.setText(parser.getAttributeValue(null, "name"));
				TextView text = new TextView(getContext());
				text.setText(parser.nextText().trim());
				list.addView(name);
				list.addView(text);
			}
		}
		parser.close();
	}
}
