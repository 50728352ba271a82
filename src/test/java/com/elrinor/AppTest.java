/*
 * Base for the Robolectric tests. A static block starts ContentServer over stubs/data once per JVM
 * and publishes its URL in the amersfoort.server property. AsyncTasks are queued into background
 * instead of running, and runPending drains them, then started services, then the main looper.
 * Tests call until to repeat that work until a condition holds or 10 seconds pass, and startRoute
 * to open a route's details screen. A service that is not an IntentService keeps its controller in
 * services, so later starts reach the same instance.
 */
package com.elrinor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.elrinor.activities.NewRouteDetailsActivity;
import com.elrinor.utils.RouteUtils;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app against the content server stand-in over stubs/data, and does the device's part:
 * AsyncTasks and started services run when a test lets them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static {
        // When the property is already set, that server is used and none is started. Port 0, the
        // default without amersfoort.port, lets the system choose a free port, which is read back
        // from the server's address.
        if (System.getProperty("amersfoort.server") == null) {
            try {
                HttpServer server = ContentServer.start(new File("stubs/data"), Integer.getInteger("amersfoort.port", 0));
                System.setProperty("amersfoort.server", "http://localhost:" + server.getAddress().getPort() + "/");
            } catch (Exception e) {
                // A failed start fails class loading, so the tests of every subclass fail rather
                // than run with no server.
                throw new ExceptionInInitializerError(e);
            }
        }
    }

    /**
     * Queued AsyncTask jobs, in submission order; runPending runs them on the test thread.
     */
    protected final List<Runnable> background = new ArrayList<Runnable>();
    /**
     * Controllers keyed by service class name.
     */
    protected final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();

    @Before
    public void queueAsyncTasks() {
        // Runs before each test, so no AsyncTask runs until runPending takes it from background.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    /** Runs the queued AsyncTasks and the started services, then the main looper's messages. */
    @SuppressWarnings("unchecked")
    protected void runPending() throws Exception {
        while (!background.isEmpty()) {
            // Taking from the front keeps submission order, and a task queued by a running task is
            // run in the same loop.
            background.remove(0).run();
        }
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                // The intent's component names the class to build; create() runs onCreate once for
                // the new instance.
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
            // An IntentService handles its intent on its own worker thread. The loop therefore
            // waits until it stops itself, then drops the controller so a later start builds a
            // fresh one.
            if (controller.get() instanceof IntentService) {
                final Service service = controller.get();
                waitFor(() -> shadowOf(service).isStoppedBySelf());
                services.remove(name);
            }
        }
        // Runs main-looper messages due in the next 50 ms, such as results posted by the work
        // above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Starts the details screen of a route, as the route description's Start does, and waits for its first place. */
    protected ActivityController<NewRouteDetailsActivity> startRoute(String routeId) throws Exception {
        RouteUtils.getRoutes(RuntimeEnvironment.getApplication(), null);
        final ActivityController<NewRouteDetailsActivity> controller = Robolectric.buildActivity(NewRouteDetailsActivity.class,
                new Intent().putExtra("com.elrinor.amersfoort.intent.EXTRA_ROUTE_ID", routeId)).setup();
        // setup() returns before the background work that sets the subtitle has run, so until
        // drives that work.
        until(() -> controller.get().getSupportActionBar().getSubtitle() != null);
        return controller;
    }

    /** Lets the app run, as runPending does, until the condition holds. */
    protected void until(Callable<Boolean> condition) throws Exception {
        // A 10 second deadline. Each round runs pending work, checks the condition, then sleeps 10
        // ms so other threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            runPending();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * Unlike until, it only polls and runs no pending work; it is used while an IntentService's
     * own thread finishes.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
