/*
 * Exposes the app's ActiveAndroid tables through a content provider. Its authority is the package
 * name plus ".blogprovider", and its database setup comes from the application's shared
 * configuration builder.
 */
package jp.solvolin.blog.datasets;

import com.activeandroid.Configuration;
import com.activeandroid.content.ContentProvider;

import jp.solvolin.blog.SolvolinBlogApplication;

public class SolvolinBlogProvider extends ContentProvider {
	@Override
	public String getAuthority() {
		return getContext().getPackageName() + ".blogprovider";
	}

	@Override
	public Configuration getConfiguration() {
		return SolvolinBlogApplication.buildConfiguration(getContext());
	}
}
