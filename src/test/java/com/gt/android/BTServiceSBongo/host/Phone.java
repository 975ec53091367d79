package com.gt.android.BTServiceSBongo.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import headset.Headset;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app as a phone would: it runs the services and activities the
 * app starts (Robolectric only records those requests), grants the permissions the app asks for,
 * lets the threads of the serial link run, and saves what the screen shows.
 */
public class Phone {
	public final HostApplication app;
	public final Headset headset;
	public final List<Intent> outside = new ArrayList<Intent>(); // intents for other apps
	public final List<File> screens = new ArrayList<File>();
	private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
	private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
	private final ShadowApplication mShadow;
	private ShadowActivity.PermissionsRequest mAnswered;

	public Phone() {
		app = (HostApplication) RuntimeEnvironment.getApplication();
		headset = app.headset;
		mShadow = shadowOf((Application) app);
		PhoneTabs.Activities.reset();
		headsetConnected(android.bluetooth.BluetoothProfile.STATE_CONNECTED);
	}

	/** What the phone broadcasts when the headset's A2DP link comes up or goes down. */
	public void headsetConnected(int state) {
		Intent intent = new Intent(android.bluetooth.BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
		intent.putExtra(android.bluetooth.BluetoothProfile.EXTRA_STATE, state);
		intent.putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, app.device);
		app.sendBroadcast(intent);
		settle();
	}

	/** Starts the app from its launcher entry in AndroidManifest.xml. */
	public Activity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return open(intent);
	}

	/** Opens one screen of the app, as its own code would with startActivity. */
	public <T extends Activity> T show(Intent intent) {
		T activity = open(intent);
		settle();
		return activity;
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!mStack.isEmpty())
				top().pause().stop();
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
			mStack.add(controller);
			return (T) controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public <T extends Activity> T show(Class<T> cls) {
		return show(new Intent(app, cls));
	}

	public Activity current() {
		return mStack.isEmpty() ? null : top().get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> c = mServices.get(cls.getName());
		return c == null ? null : (T) c.get();
	}

	private ActivityController<? extends Activity> top() {
		return mStack.get(mStack.size() - 1);
	}

	/**
	 * Runs the phone until nothing is left to do: the main looper's tasks, started and stopped
	 * services, started and finished activities, permission requests, and the link's threads.
	 */
	public void settle() {
		int quiet = 0;
		for (int round = 0; round < 400 && quiet < 6; round++) {
			boolean busy = step();
			int before = headset.handled();
			sleep(20);
			busy |= headset.handled() != before;
			quiet = busy ? 0 : quiet + 1;
		}
	}

	/** Settles until the condition holds, for at most the given real time. */
	public boolean until(java.util.function.BooleanSupplier condition, int millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			step();
			sleep(20);
		}
		settle();
		return condition.getAsBoolean();
	}

	/** Taps a row of a list. */
	public static void clickRow(android.widget.ListView list, int row) {
		list.performItemClick(list.getChildAt(row), row, row);
	}

	/** The text a screen's TextView shows. */
	public static String text(Activity screen, int id) {
		return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
	}

	/** Presses back on the screen on top. */
	public void back() {
		current().onBackPressed();
		settle();
	}

	/** Lets real time pass (the app times some taps by the wall clock), then settles. */
	public void realWait(int millis) {
		sleep(millis);
		settle();
	}

	/** Lets the phone's clock run on by the given time, then settles. */
	public void wait(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
		settle();
	}

	private boolean step() {
		boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = mShadow.getNextStartedService()) != null) {
			busy = true;
			ComponentName component = intent.getComponent();
			if (component == null || !component.getPackageName().equals(app.getPackageName())) {
				outside.add(intent);
				continue;
			}
			ServiceController<? extends Service> c = mServices.get(component.getClassName());
			if (c == null) {
				c = Robolectric.buildService(serviceClass(component), intent).create();
				mServices.put(component.getClassName(), c);
			}
			c.withIntent(intent).startCommand(0, 1);
		}
		while ((intent = mShadow.getNextStoppedService()) != null) {
			busy = true;
			ServiceController<? extends Service> c = mServices.remove(intent.getComponent().getClassName());
			if (c != null)
				stopped(c);
		}
		for (String name : new ArrayList<String>(mServices.keySet())) {
			if (shadowOf(mServices.get(name).get()).isStoppedBySelf()) {
				busy = true;
				stopped(mServices.remove(name));
			}
		}
		if (!mStack.isEmpty()) {
			ShadowActivity top = shadowOf(top().get());
			ShadowActivity.PermissionsRequest request = top.getLastRequestedPermission();
			if (request != null && request != mAnswered) {
				busy = true;
				mAnswered = request;
				mShadow.grantPermissions(request.requestedPermissions);
				int[] granted = new int[request.requestedPermissions.length];
				top().get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
			}
			if (top().get().isFinishing()) {
				busy = true;
				ActivityController<? extends Activity> done = mStack.remove(mStack.size() - 1);
				Intent result = shadowOf(done.get()).getResultIntent();
				int resultCode = shadowOf(done.get()).getResultCode();
				done.pause().stop().destroy();
				if (!mStack.isEmpty()) {
					ShadowActivity below = shadowOf(top().get());
					ShadowActivity.IntentForResult forResult = below.getNextStartedActivityForResult();
					if (forResult != null)
						below.receiveResult(forResult.intent, resultCode, result);
					top().start().resume();
				}
			}
		}
		Intent next = mShadow.getNextStartedActivity();
		if (next != null) {
			busy = true;
			if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName()))
				open(next);
			else
				outside.add(next);
		}
		return busy;
	}

	private void stopped(ServiceController<? extends Service> c) {
		c.destroy();
		// the app closed its RFCOMM socket with the link: the headset waits on a new one
		if (c.get().getClass().getSimpleName().equals("BTConnectionService"))
			app.linkHeadset();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Service> serviceClass(ComponentName component) {
		try {
			return (Class<? extends Service>) Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Saves what the screen shows now as a PNG, and the dialog over it, if any, as a second one. */
	public File screenshot(String name) {
		File file = save(current().getWindow().getDecorView(), name);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			save(dialog.getWindow().getDecorView(), name + "-dialog");
		return file;
	}

	private File save(View view, String name) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFFFFFFF);
		view.draw(new Canvas(bitmap));
		File dir = new File(System.getProperty("project.basedir", "."), "target/screens");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		screens.add(file);
		return file;
	}

	private static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
