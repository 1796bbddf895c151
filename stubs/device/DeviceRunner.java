/*
 * Stand-in for the device: hosts the app under Robolectric, launches the activity that the manifest
 * marks as the launcher and takes commands from standard input, one a line:
 *   show | click ID | row N | back | wait [SECONDS]
 * ID is a view's id name (btnN, or android's button1 in a dialog) or number (10, the ad banner); N counts
 * the list's rows from 0. After each command it prints the screen's visible text and what the app handed
 * the system since (started intents, toasts, notifications). It plays the device only.
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.quaronia.app.qiushibaike.TestServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceRunner {
	private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
	private Application app;
	private int toastsShown;
	private List<String> notificationsShown = new ArrayList<>();

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(DeviceRunner.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TestServer.connectNetwork();
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		settle(2000);
		print();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] words = line.trim().split("\\s+");
			System.out.println("> " + line.trim());
			String command = words[0];
			if (command.equals("click") && words.length > 1) {
				click(words[1]);
			} else if (command.equals("row") && words.length > 1) {
				row(Integer.parseInt(words[1]));
			} else if (command.equals("back")) {
				back();
			} else if (command.equals("wait")) {
				settle(words.length > 1 ? (long) (Double.parseDouble(words[1]) * 1000) : 3000);
			} else if (!command.equals("show")) {
				System.out.println("commands: show | click ID | row N | back | wait [SECONDS]");
				continue;
			}
			settle(1000);
			print();
		}
	}

	private void open(Intent intent) throws ClassNotFoundException {
		if (!activities.isEmpty()) {
			stop(activities.peek());
		}
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		activities.push(Robolectric.buildActivity(type, intent).setup());
	}

	/** A stopped activity's window is no longer visible, as on a phone. */
	private static void stop(ActivityController<? extends Activity> activity) {
		activity.pause().stop().get().getWindow().getDecorView().dispatchWindowVisibilityChanged(View.GONE);
	}

	/** Runs the main thread's work for a while, so that the app's threads can hand theirs on. */
	private void settle(long millis) {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			// Moves the main looper's clock forward in 50 ms steps alongside real time, whereas on
			// a phone the main thread runs continuously.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private View screen() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			return dialog.getWindow().getDecorView();
		}
		return activities.isEmpty() ? null : activities.peek().get().getWindow().getDecorView();
	}

	private void click(String name) {
		View screen = screen();
		int id = name.matches("\\d+") ? Integer.parseInt(name)
				: app.getResources().getIdentifier(name, "id", app.getPackageName());
		View view = screen == null ? null : screen.findViewById(id != 0 ? id
				: app.getResources().getIdentifier(name, "id", "android"));
		if (view == null) {
			System.out.println("no view " + name + " on the screen");
		} else {
			// performClick calls the click listener even on a disabled or hidden view, which a tap
			// on a phone would not reach.
			view.performClick();
		}
	}

	private void row(int position) {
		AdapterView<?> list = screen() == null ? null : findList(screen());
		if (list == null || position >= list.getCount()) {
			System.out.println("no row " + position + " on the screen");
		} else {
			// A row scrolled out of view can still be picked here, with a null view, whereas on a
			// phone only rows on screen can be tapped.
			list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
					list.getItemIdAtPosition(position));
		}
	}

	private AdapterView<?> findList(View view) {
		if (view instanceof AdapterView) {
			return (AdapterView<?>) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			AdapterView<?> list = findList(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	private void back() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			// Cancels even a dialog set as not cancelable, which the back key on a phone would
			// leave open.
			dialog.cancel();
			return;
		}
		if (activities.isEmpty()) {
			return;
		}
		activities.peek().get().onBackPressed();
		if (activities.peek().get().isFinishing()) {
			stop(activities.peek());
			activities.pop().destroy();
			if (!activities.isEmpty()) {
				activities.peek().restart().start().resume().get().getWindow().getDecorView()
						.dispatchWindowVisibilityChanged(View.VISIBLE);
			}
		}
	}

	private void print() throws ClassNotFoundException {
		View screen = screen();
		System.out.println("--- screen ---");
		if (screen == null) {
			System.out.println("(the app is closed)");
		} else {
			int width = app.getResources().getDisplayMetrics().widthPixels;
			int height = app.getResources().getDisplayMetrics().heightPixels;
			screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			screen.layout(0, 0, width, height);
			List<String> lines = new ArrayList<>();
			StringBuilder outside = new StringBuilder();
			collect(screen, lines, outside);
			System.out.println(outside);
			for (String line : lines) {
				System.out.println(line);
			}
		}
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;) {
			System.out.println("intent: " + intent.getAction() + " " + (intent.getData() != null ? intent.getData() + " " : "")
					+ (intent.getType() != null ? intent.getType() + " " : "")
					+ (intent.getComponent() != null ? intent.getComponent().getClassName() : ""));
			// Only the app's own activities are opened. Intents for other apps are printed and
			// dropped, whereas a phone would start the matching app.
			if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
				open(intent);
				settle(1000);
				print();
				return;
			}
		}
		List<Toast> toasts = shadowOf(app).getShownToasts();
		for (; toastsShown < toasts.size(); toastsShown++) {
			System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsShown)), "text"));
		}
		List<String> notifications = new ArrayList<>();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			StringBuilder text = new StringBuilder("notification:");
			if (notification.contentView != null) {
				collect(notification.contentView.apply(app, new FrameLayout(app)), new ArrayList<>(), text.append(' '));
			}
			notifications.add(text.toString());
		}
		if (!notifications.equals(notificationsShown)) {
			notifications.forEach(System.out::println);
			if (notifications.isEmpty()) {
				System.out.println("notification: (none)");
			}
			notificationsShown = notifications;
		}
	}

	/** The visible text of a view tree: each list row a line in lines, the rest in row. */
	private void collect(View view, List<String> lines, StringBuilder row) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof Button) {
			row.append("[").append(((Button) view).getText()).append("] ");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			row.append(((TextView) view).getText()).append(" | ");
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			row.append("[image").append(view.getId() > 0 ? " " + view.getId() : "").append(": ")
					.append(((ImageView) view).getDrawable().getIntrinsicWidth()).append("x")
					.append(((ImageView) view).getDrawable().getIntrinsicHeight()).append("] ");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (view instanceof AdapterView) {
					StringBuilder item = new StringBuilder();
					collect(group.getChildAt(i), lines, item);
					lines.add("row " + (((AdapterView<?>) view).getFirstVisiblePosition() + i) + ": " + item);
				} else {
					collect(group.getChildAt(i), lines, row);
				}
			}
		}
	}
}
