package com.gt.android.BTServiceSBongo.host;

import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The phone's tabs. Robolectric's own shadows of TabActivity, TabHost and TabSpec keep the tabs as
 * data and never build their indicator views or content; these let the platform's code run, and
 * the activity of a tab is started as the host starts every other activity.
 */
public class PhoneTabs {
	private static final java.util.Map<String, ActivityController<? extends android.app.Activity>> sTabs = new java.util.LinkedHashMap<>();

	/** The activity shown in a tab, once its tab has been opened. */
	@SuppressWarnings("unchecked")
	public static <T extends android.app.Activity> T tab(Class<T> cls) {
		T found = null;
		for (ActivityController<? extends android.app.Activity> c : sTabs.values())
			if (cls.isInstance(c.get()))
				found = (T) c.get();
		return found;
	}

	@Implements(LocalActivityManager.class)
	public static class Activities {
		@org.robolectric.annotation.RealObject
		private LocalActivityManager mReal;

		@Implementation
		@SuppressWarnings("unchecked")
		protected Window startActivity(String id, Intent intent) {
			String key = System.identityHashCode(this) + "/" + id;
			ActivityController<? extends android.app.Activity> c = sTabs.get(key);
			if (c == null) {
				try {
					Class<? extends android.app.Activity> cls = (Class<? extends android.app.Activity>) Class.forName(intent.getComponent().getClassName());
					c = Robolectric.buildActivity(cls, intent);
					// a tab's activity has the tab activity as its parent
					org.robolectric.Shadows.shadowOf(c.get()).setParent(
							(android.app.Activity) org.robolectric.util.ReflectionHelpers.getField(mReal, "mParent"));
					c.create().start().postCreate(null).resume();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				sTabs.put(key, c);
			}
			return c.get().getWindow();
		}

		@Resetter
		public static void reset() {
			sTabs.clear();
		}
	}

	@Implements(TabActivity.class)
	public static class Activity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
