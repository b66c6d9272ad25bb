package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.manager.SDKManager;

import com.obvetec.app.service.SmartCareService;

import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInCloud;

/**
 * The host's part for a whole session, done on a device by Android (not by the app): the app runs
 * from its launcher activity against the stand-in cloud, and the session keeps the screen stack
 * that Android would. A screen the app starts is created and shown (the one below stops), a
 * finished one is destroyed and the one below gets its result and resumes; CLEAR_TASK empties the
 * stack. Services bind for real (Robolectric's robolectric.bindRealServices), and a started
 * session service lives until it stops itself, as a started service does. Screens that are not in
 * this build, or that the launch filter leaves out, and intents for other apps are only recorded
 * (started). Time runs: the main looper's clock follows the real one while the session waits.
 * Script commands (run): show | tap ID | type ID TEXT | login MOBILE PASSWORD |
 * register MOBILE PASSWORD | cloud CONSOLE-LINE | restart | wait MS.
 */
public final class Session {
    private static final String BIND_REAL_SERVICES = "robolectric.bindRealServices";
    private static final String LAUNCHER = "com.obvetec.app.loginphase.WelcomeActivity";
    private static final String KEEP_ALIVE = "host.keepAlive";

    public final StandInCloud cloud;
    public final Application app;
    /** Every screen or outside intent the app started, in order. */
    public final List<Intent> started = new ArrayList<>();
    /** Every toast's text, in order. */
    public final List<String> toasts = new ArrayList<>();
    private final Predicate<String> launches;
    private final Deque<Screen> screens = new ArrayDeque<>();
    private final ServiceConnection keepAlive = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            SmartCareService running = ((SmartCareService.LocalBinder) binder).getService();
            if (running == stopped) {
                app.unbindService(this);
            } else {
                service = running;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };
    /** Where each screen that shows is printed, if anywhere. */
    private final PrintStream echo;
    private String printed;
    private SmartCareService service, stopped;
    /** Any screen's shadow reads what the app started (Robolectric keeps one list for the process). */
    private Activity anyScreen;
    private int toastsSeen, toastsShown;
    /** The last start that shows no screen here (another app's, or a screen left out), until a screen shows. */
    private String notShown;

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        boolean resumed = true;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /**
     * Starts the stand-in cloud and the app from its launcher; launches decides which started screens
     * are shown, echo (or null) gets each screen that shows.
     */
    public static Session start(Predicate<String> launches, PrintStream echo) throws Exception {
        System.setProperty(BIND_REAL_SERVICES, "true");
        Session session = new Session(StandInCloud.start(), launches, echo);
        // Paho's MQTT service is started by its client and lives on: one instance takes every bind.
        AppHost.bindService(session.app, MqttService.class);
        session.launchApp();
        return session;
    }

    private Session(StandInCloud cloud, Predicate<String> launches, PrintStream echo) {
        this.cloud = cloud;
        this.app = RuntimeEnvironment.getApplication();
        this.launches = launches;
        this.echo = echo;
        AppHost.clock = System.currentTimeMillis();
    }

    /** Screens whose class is in this build. */
    public static boolean inBuild(String className) {
        try {
            return Activity.class.isAssignableFrom(Class.forName(className));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Ends the session as the end of the process would: screens closed, and the app's MQTT session
     * and its listeners, which live in static singletons that outlast a Robolectric test, dropped.
     */
    public void close() {
        while (!screens.isEmpty()) {
            destroy(screens.pop());
        }
        SDKManager.getInstance(app).endSDKAndLogout();
        System.clearProperty(BIND_REAL_SERVICES);
    }

    public Activity current() {
        return screens.isEmpty() ? null : screens.peek().controller.get();
    }

    /** The class name of the last screen the app started, shown or not. */
    public String lastStarted() {
        Intent last = started.isEmpty() ? null : started.get(started.size() - 1);
        return last == null || last.getComponent() == null ? null : last.getComponent().getClassName();
    }

    /** Runs one script line; what the screen then shows is echoed. */
    public void run(String line) {
        String[] w = line.trim().split("\\s+", 3);
        switch (w[0]) {
            case "show":
                break;
            case "tap":
                tap(w[1]);
                break;
            case "type":
                type(w[1], w.length > 2 ? w[2] : "");
                break;
            case "login":
                type("etUserName", w[1]);
                type("etPassword", w[2]);
                tap("btLogin");
                break;
            case "register":
                register(w[1], w[2]);
                break;
            case "cloud":
                cloud.command(line.trim().substring(5).trim().split("\\s+"));
                settle();
                break;
            case "restart":
                restart();
                break;
            case "wait":
                pause(Long.parseLong(w[1]));
                break;
            default:
                throw new IllegalArgumentException("commands: show | tap ID | type ID TEXT | login MOBILE PASSWORD"
                        + " | register MOBILE PASSWORD | cloud CONSOLE-LINE | restart | wait MS");
        }
        print(w[0].equals("show"));
    }

    private void print(boolean again) {
        String now = screen();
        if (echo != null && (again || !now.equals(printed))) {
            echo.print(now);
        }
        printed = now;
    }

    public Session tap(String id) {
        find(id).performClick();
        return settle();
    }

    public Session type(String id, String text) {
        View view = find(id);
        view.requestFocus();
        ((TextView) view).setText(text);
        return settle();
    }

    /** From the login screen: the register screen, with the SMS code the stand-in sent, back to login. */
    public Session register(String mobile, String password) {
        tap("btRegister");
        type("etUserName", mobile);
        tap("btn_uvc_send");
        waitFor(() -> cloud.world.smsCode(mobile) != null);
        type("register_uvc", cloud.world.smsCode(mobile));
        type("etPassword", password);
        tap("register_check");
        return tap("btRegister");
    }

    /** Shows a screen of the app, as another screen's start would. */
    public Session open(Intent intent) {
        launch(intent, -1);
        return settle();
    }

    /** The app is started again: every screen is closed and the launcher shown; the process, and a started service, live on. */
    public Session restart() {
        while (!screens.isEmpty()) {
            destroy(screens.pop());
        }
        launchApp();
        return this;
    }

    private void launchApp() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, LAUNCHER);
        launch(intent, -1);
        // the launcher's own wait (a splash) is not sat through: its clock jumps to what comes next
        Activity launcher = current();
        for (int i = 0; i < 100 && current() == launcher; i++) {
            shadowOf(Looper.getMainLooper()).runToNextTask();
            step();
        }
        settle();
    }

    /** Waits until the screen has been still, with no progress popup, for 250 ms (at most 20 s). */
    public Session settle() {
        long deadline = System.currentTimeMillis() + 20000, still = System.currentTimeMillis();
        while (System.currentTimeMillis() - still < 250) {
            if (step() || busy()) {
                still = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("still busy after 20 s:\n" + screen());
            }
        }
        return this;
    }

    /** Lets the app run until done holds; fails after 10 s. */
    public Session waitFor(BooleanSupplier done) {
        return waitFor(done, 10000);
    }

    /** Lets the app run until done holds; fails after timeoutMillis. */
    public Session waitFor(BooleanSupplier done, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out after " + timeoutMillis + " ms:\n" + screen());
            }
            step();
        }
        return this;
    }

    /** Lets the app run for millis. */
    public Session pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
        return this;
    }

    /** Runs the main looper with the clock moved on by the real time gone by, then follows the screens. */
    private boolean step() {
        AppHost.followRealTime();
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            toasts.add(ShadowToast.getTextOfLatestToast());
        }
        keepServiceAlive();
        boolean moved = follow();
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return moved;
    }

    private boolean busy() {
        Activity a = current();
        Fragment popup = a == null ? null : a.getFragmentManager().findFragmentByTag("baseActivity");
        return popup != null && popup.isAdded();
    }

    /**
     * A started session service lives until it stops itself: once the app starts or binds it, the
     * host binds it too (without creating it) and holds that binding until the service stops.
     */
    private void keepServiceAlive() {
        boolean asked = false;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            asked |= i.getComponent() != null && !i.hasExtra(KEEP_ALIVE)
                    && i.getComponent().getClassName().equals(SmartCareService.class.getName());
        }
        // Only the service's own stopSelf ends the host's hold. A stopService call from the app,
        // which stops a started service on Android, is not followed here.
        if (service != null && shadowOf(service).isStoppedBySelf()) {
            stopped = service;
            service = null;
            app.unbindService(keepAlive);
        }
        if (asked && service == null) {
            app.bindService(new Intent(app, SmartCareService.class).putExtra(KEEP_ALIVE, true), keepAlive, 0);
        }
    }

    private boolean follow() {
        boolean moved = false;
        // Robolectric hands the latest start first: the starts are taken in the order they were made
        Deque<ShadowActivity.IntentForResult> starts = new ArrayDeque<>();
        for (ShadowActivity.IntentForResult i; anyScreen != null && (i = shadowOf(anyScreen).getNextStartedActivityForResult()) != null; ) {
            starts.push(i);
        }
        for (ShadowActivity.IntentForResult next : starts) {
            started.add(next.intent);
            moved = true;
            ComponentName target = next.intent.getComponent();
            // A start with no component is only recorded, even when the app's own manifest would
            // resolve it. Android would show the matching screen of the app.
            if (target != null && target.getPackageName().equals(app.getPackageName())
                    && inBuild(target.getClassName()) && launches.test(target.getClassName())) {
                launch(next.intent, next.requestCode);
            } else {
                notShown = target != null ? target.getClassName() + (inBuild(target.getClassName()) ? "" : " (not in this build)")
                        : next.intent.getAction() + " " + next.intent.getData() + " (another app)";
            }
        }
        Screen top = screens.peek();
        for (Iterator<Screen> it = screens.iterator(); it.hasNext(); ) {
            Screen s = it.next();
            if (s.controller.get().isFinishing()) {
                it.remove();
                destroy(s);
                moved = true;
            }
        }
        Screen now = screens.peek();
        if (now != null && now != top && !now.resumed) {
            now.controller.restart();
            if (top != null && top.requestCode >= 0 && top.controller.get().isFinishing()) {
                ShadowActivity finished = shadowOf(top.controller.get());
                shadowOf(now.controller.get()).receiveResult(top.intent, finished.getResultCode(), finished.getResultIntent());
            }
            if (now.controller.get().isFinishing()) {
                now.controller.stop(); // finished by its result: Android resumes no finished screen
            } else {
                now.controller.resume();
                now.resumed = true;
            }
        }
        return moved;
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) {
        // Only CLEAR_TASK is followed here. Other flags that Android applies, such as CLEAR_TOP,
        // SINGLE_TOP or REORDER_TO_FRONT, are ignored, so every start pushes a new screen.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!screens.isEmpty()) {
                destroy(screens.pop());
            }
        }
        Screen below = screens.peek();
        if (below != null && below.resumed) {
            below.controller.pause();
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Screen screen = new Screen(Robolectric.buildActivity(type, intent).setup(), intent, requestCode);
        anyScreen = screen.controller.get();
        if (below != null && below.resumed) {
            below.controller.stop();
            below.resumed = false;
        }
        screens.push(screen);
        notShown = null;
        print(false);
    }

    private static void destroy(Screen s) {
        if (s.resumed) {
            s.controller.pause().stop();
        }
        s.controller.destroy();
    }

    /** A view that the current screen, or the dialog over it (whose window takes every touch), shows, by its id's name. */
    public View find(String id) {
        View view = shown(id);
        if (view == null) {
            throw new AssertionError("no " + id + " on\n" + screen());
        }
        return view;
    }

    /** Whether the current screen, or the dialog over it, shows the view of this id's name. */
    public boolean shows(String id) {
        return shown(id) != null;
    }

    private View shown(String id) {
        Activity a = current();
        // only the latest dialog's views, while one is shown over the screen
        for (View root : a == null ? new ArrayList<View>() : roots(a).subList(0, 1)) {
            for (String pkg : new String[]{app.getPackageName(), "android"}) {
                int res = app.getResources().getIdentifier(id, "id", pkg);
                View view = res == 0 ? null : root.findViewById(res);
                if (view != null && view.isShown()) {
                    return view;
                }
            }
        }
        return null;
    }

    /** The dialogs shown over the screen (a DialogFragment's too), the latest first, then the screen. */
    private static List<View> roots(Activity a) {
        List<View> roots = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context owner = d.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            // a dialog is listed at each show (a DialogFragment's at each start of its screen)
            if (owner == a && d.isShowing() && !roots.contains(d.getWindow().getDecorView())) {
                roots.add(0, d.getWindow().getDecorView());
            }
        }
        roots.add(a.getWindow().getDecorView());
        return roots;
    }

    /** What the screen shows: its name, each visible text (with its id), dialogs and new toasts. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity a = current();
        out.append("--- ").append(a == null ? "(no screen)" : a.getClass().getSimpleName()).append(" ---\n");
        if (a != null) {
            List<View> roots = roots(a);
            for (int i = 0; i < roots.size(); i++) {
                if (i < roots.size() - 1) {
                    out.append("  dialog:\n");
                }
                describe(roots.get(i), out, i < roots.size() - 1 ? "    " : "  ");
            }
        }
        for (; toastsShown < toasts.size(); toastsShown++) {
            out.append("  toast: ").append(toasts.get(toastsShown)).append('\n');
        }
        if (notShown != null) {
            out.append("  started, not shown: ").append(notShown).append('\n');
        }
        return out.toString();
    }

    private void describe(View v, StringBuilder out, String indent) {
        if (!v.isShown() || v.getWidth() == 0 && v.getHeight() == 0 && !(v instanceof ViewGroup)) {
            return;
        }
        String line = null;
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            boolean secret = (e.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0;
            line = e.getText().length() == 0 ? "(" + e.getHint() + ")" : secret ? "****" : e.getText().toString();
        } else if (v instanceof CompoundButton) {
            line = (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + ((TextView) v).getText();
        } else if (v instanceof Button) {
            line = "[" + ((Button) v).getText() + "]" + (v.isEnabled() ? "" : " (off)");
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line = ((TextView) v).getText().toString();
        } else if (v instanceof ImageView && (v.getContentDescription() != null || v.getId() >>> 24 == 0x7f)) {
            line = "<image" + (v.getContentDescription() == null ? "" : ": " + v.getContentDescription()) + ">";
        }
        if (line != null) {
            out.append(indent).append(line);
            if (v.getId() != View.NO_ID && v.getId() != 0) {
                out.append("   #").append(app.getResources().getResourceEntryName(v.getId()));
            }
            out.append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                describe(((ViewGroup) v).getChildAt(i), out, indent);
            }
        }
    }
}
