/*
 * Base of the Robolectric app tests: it builds MainActivity, drives it with clicks, typing and
 * looper runs, and finds views by id, text or type. Each test sets up its members on the server,
 * starts or logs in through start and logIn, and follows any activity the app starts. The @After
 * step then clears every singleton, the event bus, the server and animator state, so the next test
 * begins as a new install.
 */
package com.pelvelin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import android.widget.ListView;

import com.galbeto.sdk.manager.BaseLeftMenuManager;
import com.galbeto.sdk.model.SlideMenuItem;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.widget.LoginInputSwitcher;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import tn.phoenix.api.actions.LogoutAction;
import tn.phoenix.api.actions.RegistrationAction;
import tn.phoenix.api.server.StandInServer;

/**
 * Base of the job tests: each test is a fresh install (the app's singletons and the stand-in
 * server start empty, as in a new process) and drives MainActivity as a member would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * One password shared by newMember, logIn and the subclasses' server sign-ins.
     */
    protected static final String PASSWORD = "secret1";

    /**
     * Both are replaced by start and followStartedActivity, so they always point at the latest
     * activity.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /**
     * Ends the test's process: the next test's application starts with no singleton of this one
     * (Robolectric creates it before any @Before runs) and with an empty stand-in server.
     */
    @After
    public void endProcess() throws Exception {
        // The compiled SDK classes are found relative to the working directory; if that folder is
        // missing, nothing is reset.
        resetSingletons(new File("target/classes/com/galbeto/sdk"), "com.galbeto.sdk");
        // Clearing the default instance makes the next EventBus.getDefault build a new bus with no
        // subscribers from this test.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        StandInServer.reset();
        // A new process has no animations running: one left over would keep the animation
        // handler waiting for a frame that the next test's looper never brings.
        for (Field field : com.nineoldandroids.animation.ValueAnimator.class.getDeclaredFields()) {
            // Only thread-local fields are touched, and only this thread's value of each is
            // removed.
            if (field.getType() == ThreadLocal.class) {
                field.setAccessible(true);
                ((ThreadLocal<?>) field.get(null)).remove();
            }
        }
    }

    /**
     * Walks a class folder, turning each subfolder into a package name, and sets to null every
     * static, non-final field whose type is exactly its own class. Example: Foo.class under
     * com/galbeto/sdk/util loads com.galbeto.sdk.util.Foo, with the six characters of .class cut
     * off. Fields of a subtype or of an interface type are not matched.
     */
    private static void resetSingletons(File dir, String pkg) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                resetSingletons(file, pkg + "." + name);
            } else if (name.endsWith(".class")) {
                // Class.forName also initializes the class, so its static initializers run here.
                Class<?> type = Class.forName(pkg + "." + name.substring(0, name.length() - 6));
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
    }

    protected MainActivity start() {
        // setup takes the activity through create, start and resume to visible, and idle then runs
        // the work it queued.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Goes on in the MainActivity that the current one started, as the system would. */
    protected MainActivity followStartedActivity() {
        // This is the intent the current activity passed to startActivity; if there is none, the
        // call is an assertion failure.
        android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started");
        }
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Registers a member on the stand-in server, as another device would, and signs it out again. */
    protected static void newMember(String screenName, String email, String gender, String lookingFor, int age,
            String location) throws Exception {
        // Subtracts age years plus a leap day per four years plus 30 days, e.g. age 28 gives
        // 28*365 + 7 + 30 = 10257 days. 365L keeps the milliseconds, about 886 billion here, in a
        // long, which an int would overflow.
        long birthday = System.currentTimeMillis() - (age * 365L + age / 4 + 30) * 24 * 3600 * 1000;
        RegistrationAction registration = new RegistrationAction(email, PASSWORD, screenName, gender, lookingFor,
                birthday, location);
        registration.execute();
        if (!registration.isSuccess()) {
            // The message carries the exception and, when a response came back, the server's first
            // meta message.
            throw new AssertionError("member not registered: " + email + " " + registration.getException()
                    + " " + (registration.getResponse() == null ? null : registration.getResponse().getMeta().getFirstMessage()));
        }
        // Logs out so the registration leaves no server session for the test's next action.
        new LogoutAction().execute();
    }

    /** Starts the app and logs in through the login screen; goes on in the search screen. */
    protected MainActivity logIn(String email) {
        start();
        click(R.id.start_login_with_email);
        ((LoginInputSwitcher) view(R.id.mail_phone_input)).setMail(email);
        type(R.id.login_edit_password, PASSWORD);
        click(R.id.login_button_login);
        // A successful login starts a new MainActivity, which the test continues in.
        return followStartedActivity();
    }

    /** Opens a screen from the left menu as a member would tap it. */
    protected void openMenu(BaseLeftMenuManager.LeftMenuItemType type) {
        // The drawer is opened and settled first so its list is laid out; the item is then matched
        // by type, not position.
        activity.openLeftMenu();
        settle();
        ListView menu = findList(view(R.id.left_menu_drawer));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Object item = menu.getAdapter().getItem(i);
            if (item instanceof SlideMenuItem && ((SlideMenuItem) item).getType() == type) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no menu item " + type);
    }

    /**
     * Depth-first search for the first ListView; returns null when there is none.
     */
    protected static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void idle() {
        // Runs the main-looper tasks that are due without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets a second pass on the main thread, drawing a frame each 16 ms as the screen would, so
     * animations such as the drawer's run to their end.
     */
    protected void settle() {
        // A 1x1 bitmap is enough to drive draw passes, and 60 frames of 16 ms move the clock about
        // 960 ms.
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    protected void click(View view) {
        view.performClick();
        idle();
    }

    protected void click(int id) {
        click(view(id));
    }

    /**
     * The result type is inferred from the caller; a missing id fails with the resource's name.
     */
    protected <T extends View> T view(int id) {
        T view = activity.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceName(id));
        }
        return view;
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** The first shown view whose text is the given one, ignoring case. */
    protected View withText(String text) {
        View found = withText(activity.getWindow().getDecorView(), text);
        if (found == null) {
            throw new AssertionError("no view with text " + text);
        }
        return found;
    }

    private static View withText(View view, String text) {
        // Invisible and gone views are skipped with their whole subtree, so hidden texts never
        // match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected Fragment content() {
        return activity.getCurrentContentFragment();
    }

    protected PelvelinApplication app() {
        return (PelvelinApplication) activity.getApplication();
    }
}
