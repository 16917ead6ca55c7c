/*
 * Stand-in for the phone: runs the app in Robolectric from its manifest (the real application,
 * the launcher activity) against the campus server stand-in, and plays the phone's part: the main
 * looper in real time, started services created, started activities shown, results and finish
 * delivered. It prints each screen (activity, title, visible texts with their ids, toasts, dialogs)
 * and saves a PNG of it (boxes, colours and text, drawn with java.awt) under target/phone/.
 * Run: mvn -q test -Dtest=Phone -Dsteps="type:login_name=201510101;click:login_btn"
 * Steps (';' between): click:<id>  tap:<x>,<y>  type:<id>=<text>  row:<id>=<n>  back  wait:<ms>
 * relaunch. Not named *Test, so the build's own test run leaves it out.
 */
package com.zalmevex.stub.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevex.stub.server.CampusServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Phone {
    /** One shown activity: its controller, who started it and with which request code. */
    private static final class Shown {
        final ActivityController<? extends Activity> controller;
        final Shown caller;
        final int requestCode;

        Shown(ActivityController<? extends Activity> controller, Shown caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Shown> stack = new ArrayList<>();
    private final File out = new File("target/phone");
    private String printed = "";
    private int screens;
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        CampusServer.start();
        out.mkdirs();
        launch();
        run(2500);
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            if (!step.trim().isEmpty()) {
                System.out.println(">> " + step.trim());
                step(step.trim());
                printed = "";
                run(2500);
            }
        }
        CampusServer.stop();
    }

    private void launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        show(main.setClassName(app, info.activityInfo.name), null, -1);
    }

    @SuppressWarnings("unchecked")
    private void show(Intent intent, Shown caller, int requestCode) throws Exception {
        if (!stack.isEmpty()) {
            top().controller.pause();
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Shown shown = new Shown(Robolectric.buildActivity(type, intent), caller, requestCode);
        stack.add(shown);
        shown.controller.setup();
    }

    private Shown top() {
        return stack.get(stack.size() - 1);
    }

    /** Runs the phone in real time until nothing on screen has changed for quietMs (at most 20 s). */
    private void run(long quietMs) throws Exception {
        long last = System.currentTimeMillis(), began = last, changed = SystemClock.uptimeMillis();
        String seen = "";
        while (SystemClock.uptimeMillis() - changed < quietMs && System.currentTimeMillis() - began < 20000) {
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(now - last, 200)));
            } catch (RuntimeException | Error e) {
                System.out.println("!! crash on the main thread: " + e + "\n     at " + e.getStackTrace()[Math.min(1, e.getStackTrace().length - 1)]);
            }
            last = now;
            playPhone();
            String screen = describe();
            if (!screen.equals(seen)) {
                seen = screen;
                changed = SystemClock.uptimeMillis();
            } else if (SystemClock.uptimeMillis() - changed >= 300 && !screen.equals(printed)) {
                print(screen);
            }
        }
        if (!seen.equals(printed)) {
            print(seen);
        }
    }

    private void playPhone() throws Exception {
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            try {
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(android.app.Service.class), service)
                        .create().startCommand(0, 1);
            } catch (Throwable e) {
                System.out.println("!! service " + service.getComponent().getShortClassName() + " failed: " + e);
            }
        }
        ShadowActivity.IntentForResult started;
        while (!stack.isEmpty() && (started = shadowOf(top().controller.get()).getNextStartedActivityForResult()) != null) {
            show(started.intent, top(), started.requestCode);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Shown shown = stack.get(i);
            Activity activity = shown.controller.get();
            if (activity.isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                shown.controller.pause().stop().destroy();
                if (shown.requestCode >= 0 && stack.contains(shown.caller)) {
                    ShadowActivity result = shadowOf(activity);
                    shadowOf(shown.caller.controller.get()).callOnActivityResult(shown.requestCode, result.getResultCode(), result.getResultIntent());
                }
                if (wasTop && !stack.isEmpty()) {
                    top().controller.resume();
                }
            }
        }
    }

    private List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                showing.add(dialog);
            }
        }
        return showing;
    }

    private String describe() {
        if (stack.isEmpty()) {
            return "(no activity: the app has closed)\n\u0000" + shadowOf(app).getShownToasts().size();
        }
        Activity activity = top().controller.get();
        StringBuilder text = new StringBuilder(activity.getClass().getSimpleName() + "  title \"" + activity.getTitle() + "\"\n");
        texts(activity.getWindow().getDecorView(), text);
        for (Dialog dialog : dialogs()) {
            text.append("  dialog:\n");
            texts(dialog.getWindow().getDecorView(), text);
        }
        return text.append('\u0000').append(shadowOf(app).getShownToasts().size()).append(' ').append(System.identityHashCode(activity)).toString();
    }

    private void texts(View view, StringBuilder text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 && view.getResources() != null ? "#" + name(view) + " " : "";
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (tv.getText().length() > 0 || tv.getHint() != null || !id.isEmpty()) {
                text.append("    ").append(id).append('"').append(tv.getText()).append('"')
                        .append(tv.getText().length() == 0 && tv.getHint() != null ? " (hint " + tv.getHint() + ")" : "").append('\n');
            }
        } else if (!id.isEmpty() && (view.isClickable() || view instanceof AdapterView)) {
            text.append("    ").append(id).append('[').append(view.getClass().getSimpleName())
                    .append(view instanceof AdapterView ? " " + ((AdapterView<?>) view).getCount() + " rows" : "").append("]\n");
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView && ((AdapterView<?>) view).getCount() > 20)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static String name(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }

    private void print(String screen) throws Exception {
        printed = screen;
        StringBuilder text = new StringBuilder(screen.substring(0, screen.indexOf('\u0000')));
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (Toast toast : toasts.subList(toastsSeen, toasts.size())) {
            text.append("  toast:\n");
            texts(toast.getView(), text);
        }
        toastsSeen = toasts.size();
        String png = String.format("%02d-%s.png", ++screens, screen.split(" ")[0].replaceAll("\\W", ""));
        System.out.println("== screen " + screens + ": " + text + "   png: target/phone/" + png);
        if (stack.isEmpty()) {
            return;
        }
        View decor = top().controller.get().getWindow().getDecorView();
        int w = Math.max(decor.getWidth(), 320), h = Math.max(decor.getHeight(), 480);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        draw(g, decor, 0, 0);
        for (Dialog dialog : dialogs()) {
            View view = dialog.getWindow().getDecorView();
            g.setColor(new Color(0, 0, 0, 100));
            g.fillRect(0, 0, w, h);
            draw(g, view, (w - view.getWidth()) / 2, (h - view.getHeight()) / 2);
        }
        ImageIO.write(image, "png", new File(out, png));
    }

    private void draw(Graphics2D g, View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getBackground() instanceof ColorDrawable) {
            g.setColor(new Color(((ColorDrawable) view.getBackground()).getColor(), true));
            g.fillRect(x, y, view.getWidth(), view.getHeight());
        }
        if (view.isClickable() || !(view instanceof ViewGroup) && !(view instanceof TextView)) {
            g.setColor(Color.LIGHT_GRAY);
            g.setStroke(new BasicStroke(1));
            g.drawRect(x, y, view.getWidth() - 1, view.getHeight() - 1);
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            boolean hint = tv.getText().length() == 0;
            String s = String.valueOf(hint ? (tv.getHint() == null ? "" : tv.getHint())
                    : tv.getTransformationMethod() == null ? tv.getText() : tv.getTransformationMethod().getTransformation(tv.getText(), tv));
            g.setColor(hint ? Color.GRAY : new Color(tv.getCurrentTextColor(), true));
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(8, (int) tv.getTextSize())));
            g.drawString(s, x + tv.getPaddingLeft() + 2, y + (view.getHeight() + g.getFontMetrics().getAscent()) / 2 - 2);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                draw(g, child, x + child.getLeft() - group.getScrollX(), y + child.getTop() - group.getScrollY());
            }
        }
    }

    private View find(String id) {
        int res = app.getResources().getIdentifier(id, "id", app.getPackageName());
        List<Dialog> showing = dialogs();
        for (int i = showing.size() - 1; i >= 0; i--) {
            View view = showing.get(i).findViewById(res);
            if (view != null) {
                return view;
            }
        }
        View view = top().controller.get().findViewById(res);
        if (view == null) {
            throw new IllegalArgumentException("no view #" + id + " on this screen");
        }
        return view;
    }

    private void step(String step) throws Exception {
        String[] kv = step.split(":", 2);
        String arg = kv.length > 1 ? kv[1] : "";
        switch (kv[0]) {
            case "click":
                find(arg).performClick();
                break;
            case "tap":
                String[] xy = arg.split(",");
                View target = dialogs().isEmpty() ? top().controller.get().getWindow().getDecorView()
                        : dialogs().get(dialogs().size() - 1).getWindow().getDecorView();
                long t = SystemClock.uptimeMillis();
                float x = Float.parseFloat(xy[0]), y = Float.parseFloat(xy[1]);
                target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                target.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                break;
            case "type":
                String[] idText = arg.split("=", 2);
                ((TextView) find(idText[0])).setText(idText.length > 1 ? idText[1] : "");
                break;
            case "row":
                String[] idRow = arg.split("=", 2);
                AdapterView<?> list = (AdapterView<?>) find(idRow[0]);
                int n = Integer.parseInt(idRow[1]);
                list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getItemIdAtPosition(n));
                break;
            case "back":
                if (!dialogs().isEmpty()) {
                    dialogs().get(dialogs().size() - 1).onBackPressed();
                } else {
                    top().controller.get().onBackPressed();
                }
                break;
            case "wait":
                run(Long.parseLong(arg));
                break;
            case "relaunch":
                for (int i = stack.size() - 1; i >= 0; i--) {
                    stack.get(i).controller.get().finish();
                }
                playPhone();
                launch();
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
    }
}
