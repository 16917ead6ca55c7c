/*
 * Stand-in for the phone: runs the app in Robolectric from its manifest (the real application,
 * the launcher activity) against the campus server stand-in, and plays the phone's part: the main
 * looper in real time, started services created, started activities shown, results and finish
 * delivered, intents for other apps printed, each window drawn through its views' own drawing every
 * frame. It prints each screen (activity, title, visible texts with their ids, what each map shows,
 * toasts, dialogs, a popup) and saves a PNG of it (boxes, colours, text and the maps' shapes, drawn
 * with java.awt) under target/phone/.
 * Run: mvn -q test -Dtest=Phone -Dsteps="type:login_name=201510101;click:login_btn"
 * Steps (';' between): click:<id>  tap:<x>,<y>  drag:<x1>,<y1>,<x2>,<y2>  type:<id>=<text>  row:<id>=<n>
 * back  wait:<ms>  relaunch. GPS/BLE/WiFi readings from -Dreadings=<file>: see Readings. Not named *Test, so the build's own test run leaves it out.
 */
package com.zalmevex.stub.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.stub.server.CampusServer;
import com.zalmevex.stub.shadows.MapNatives;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Readings.ThrottledWifi.class)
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
    private Readings readings;

    @Test
    public void run() throws Exception {
        CampusServer.latencyMs = 100;
        CampusServer.start();
        // view animations run as the window is drawn, frame by frame, and end as they do on a phone
        ShadowView.setUseRealViewAnimations(true);
        out.mkdirs();
        readings = new Readings(app, System.getProperty("readings"));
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
        ShadowView.setUseRealViewAnimations(false);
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
        // its first frame, at once, as a phone's next vsync lays the new window out and attaches it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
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
            frame();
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
        readings.feed();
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
            if (started.intent.getComponent() == null) {
                System.out.println("   intent for another app: action " + started.intent.getAction() + ", data "
                        + started.intent.getData() + ", type " + started.intent.getType());
            } else {
                show(started.intent, top(), started.requestCode);
            }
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

    private PopupWindow popup() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    /** The screen's windows, the top one last: the activity, its showing dialogs, a showing popup. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        windows.add(top().controller.get().getWindow().getDecorView());
        for (Dialog dialog : dialogs()) {
            windows.add(dialog.getWindow().getDecorView());
        }
        if (popup() != null) {
            windows.add(popup().getContentView().getRootView());
        }
        return windows;
    }

    /** Draws each window through its views' own drawing, as a phone's display does every frame. */
    private void frame() {
        if (stack.isEmpty()) {
            return;
        }
        for (View window : windows()) {
            try {
                if (window.getWidth() > 0 && window.getHeight() > 0) {
                    // the frame's time, which a phone's window sets before it draws: view animations go by it
                    Object attachInfo = ReflectionHelpers.getField(window, "mAttachInfo");
                    if (attachInfo != null) {
                        ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
                    }
                    window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
                }
            } catch (RuntimeException | Error e) {
                System.out.println("!! crash while drawing: " + e + "\n     at " + e.getStackTrace()[0]);
            }
        }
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
        if (popup() != null) {
            text.append("  popup:\n");
            texts(popup().getContentView().getRootView(), text);
        }
        return text.append('\u0000').append(shadowOf(app).getShownToasts().size()).append(' ').append(System.identityHashCode(activity)).toString();
    }

    private void texts(View view, StringBuilder text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 && view.getResources() != null ? "#" + name(view) + " " : "";
        if (view instanceof MapView) {
            map((MapView) view, text);
        } else if (view instanceof WebView) {
            text.append("    ").append(id).append("[WebView url ").append(((WebView) view).getUrl()).append("]\n");
        } else if (view instanceof TextView) {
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

    private static List<MapNatives.Shape> shapes(MapView view) {
        MapController mc = ReflectionHelpers.getField(view, "mc");
        synchronized (mc) {
            return MapNatives.shapes(mc);
        }
    }

    /** What a map shows inside its view, in window pixels: a tap: at a position reaches it. */
    private static void map(MapView view, StringBuilder text) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        text.append("    map ").append(at[0]).append(',').append(at[1]).append('-').append(at[0] + view.getWidth())
                .append(',').append(at[1] + view.getHeight()).append(":\n");
        for (MapNatives.Shape s : shapes(view)) {
            float[] p = s.points;
            boolean box = !s.kind.matches("polygon|model|line|text");
            float[] c = box ? new float[] {(p[0] + p[2]) / 2, (p[1] + p[3]) / 2} : MapNatives.center(p);
            if (p.length < 2 || c[0] < 0 || c[1] < 0 || c[0] > view.getWidth() || c[1] > view.getHeight()) {
                continue;
            }
            text.append(s.kind.matches("left|center|right") ? "        " : "      ")
                    .append(s.kind).append(s.kind.matches("left|center|right") ? " button" : "").append(s.name.isEmpty() ? "" : " \"" + s.name + "\"");
            if (s.kind.matches("polygon|model")) {
                text.append(String.format(" #%06x", s.color & 0xffffff));
            }
            if (s.kind.equals("line")) {
                text.append(" from ").append(xy(p[0], p[1], at)).append(" to ").append(xy(p[p.length - 2], p[p.length - 1], at));
            } else if (box) {
                text.append(' ').append(xy(p[0], p[1], at)).append('-').append(xy(p[2], p[3], at)).append(" at ").append(xy(c[0], c[1], at));
            } else {
                text.append(" at ").append(xy(c[0], c[1], at));
            }
            text.append(s.clickable ? " (takes taps)\n" : "\n");
        }
    }

    private static String xy(float x, float y, int[] at) {
        return Math.round(x + at[0]) + "," + Math.round(y + at[1]);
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
        if (popup() != null) {
            View view = popup().getContentView().getRootView();
            g.setColor(new Color(0, 0, 0, 100));
            g.fillRect(0, 0, w, h);
            draw(g, view, (w - view.getWidth()) / 2, h - view.getHeight());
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
        if (view instanceof MapView) {
            drawMap(g, (MapView) view, x, y);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                draw(g, child, x + child.getLeft() - group.getScrollX(), y + child.getTop() - group.getScrollY());
            }
        }
    }

    /** The map's shapes, plainly: filled outlines, polylines, boxes and their words. */
    private static void drawMap(Graphics2D g, MapView view, int x, int y) {
        g = (Graphics2D) g.create(x, y, view.getWidth(), view.getHeight());
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
        for (MapNatives.Shape s : shapes(view)) {
            float[] p = s.points;
            Color color = new Color(s.color, true);
            if (s.kind.matches("polygon|model|line")) {
                Path2D path = new Path2D.Float();
                for (int i = 0; i + 1 < p.length; i += 2) {
                    if (i == 0) {
                        path.moveTo(p[0], p[1]);
                    } else {
                        path.lineTo(p[i], p[i + 1]);
                    }
                }
                if (s.kind.equals("line")) {
                    g.setColor(new Color(s.color | 0xff000000));
                    g.setStroke(new BasicStroke(4));
                } else {
                    path.closePath();
                    g.setColor(color);
                    g.fill(path);
                    g.setColor(s.clickable ? Color.DARK_GRAY : Color.GRAY);
                    g.setStroke(new BasicStroke(1));
                }
                g.draw(path);
            } else if (s.kind.equals("text")) {
                g.setColor(new Color(s.color | 0xff000000));
                g.drawString(s.name, p[0] - g.getFontMetrics().stringWidth(s.name) / 2f, p[1]);
            } else if (p.length == 4) {
                int l = Math.round(p[0]), t = Math.round(p[1]), w = Math.round(p[2] - p[0]), h = Math.round(p[3] - p[1]);
                g.setColor(color);
                g.fillRect(l, t, w, h);
                g.setColor(Color.DARK_GRAY);
                g.setStroke(new BasicStroke(1));
                g.drawRect(l, t, w, h);
                String word = s.kind.equals("label") ? s.name : s.kind.equals("marker") ? "" : s.kind;
                g.setColor(s.kind.equals("label") ? Color.BLACK : Color.WHITE);
                g.drawString(word, l + 3, t + (h + g.getFontMetrics().getAscent()) / 2 - 2);
            }
        }
        g.dispose();
    }

    private View find(String id) {
        int res = app.getResources().getIdentifier(id, "id", app.getPackageName());
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(res);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view #" + id + " shown on this screen");
    }

    private void step(String step) throws Exception {
        String[] kv = step.split(":", 2);
        String arg = kv.length > 1 ? kv[1] : "";
        switch (kv[0]) {
            case "click":
                find(arg).performClick();
                break;
            case "tap":
            case "drag":
                String[] xy = (arg + "," + arg).split(",");
                float x1 = Float.parseFloat(xy[0]), y1 = Float.parseFloat(xy[1]), x2 = Float.parseFloat(xy[2]), y2 = Float.parseFloat(xy[3]);
                View target = windows().get(windows().size() - 1);
                long t = SystemClock.uptimeMillis();
                target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
                for (int i = 1; i <= 10 && (x1 != x2 || y1 != y2); i++) {
                    target.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
                }
                target.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x2, y2, 0));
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
                if (popup() != null) {
                    popup().dismiss();
                } else if (!dialogs().isEmpty()) {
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
