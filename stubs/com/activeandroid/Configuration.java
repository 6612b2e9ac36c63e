// Stand-in for ActiveAndroid (com.activeandroid), not served on Maven Central: what ActiveAndroid.initialize
// sets up, the model classes whose tables it creates.
package com.activeandroid;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Configuration {
	private final Context context;
	private final String databaseName;
	private final List<Class<? extends Model>> modelClasses;

	private Configuration(Builder builder) {
		context = builder.context;
		databaseName = builder.databaseName;
		modelClasses = Collections.unmodifiableList(new ArrayList<Class<? extends Model>>(builder.modelClasses));
	}

	public Context getContext() {
		return context;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public List<Class<? extends Model>> getModelClasses() {
		return modelClasses;
	}

	public static final class Builder {
		private final Context context;
		/**
		 * Fixed default; ActiveAndroid reads AA_DB_NAME from the manifest and otherwise uses
		 * Application.db.
		 */
		private String databaseName = "models.db";
		private final List<Class<? extends Model>> modelClasses = new ArrayList<Class<? extends Model>>();

		public Builder(Context context) {
			Context app = context.getApplicationContext();
			this.context = app != null ? app : context;
		}

		@SafeVarargs
		public final Builder setModelClasses(Class<? extends Model>... classes) {
			modelClasses.clear();
			modelClasses.addAll(Arrays.asList(classes));
			return this;
		}

		public Configuration create() {
			return new Configuration(this);
		}
	}
}
