/*
 * Robolectric tests that drive the SDK through ExampleActivity against the local PromoServer. Each
 * test starts the server and builds the Activity with chosen packages installed, then waits on the
 * main looper for the request state to settle. It then clicks, or fakes WebView redirects by
 * calling the installed client directly, and checks callbacks, started intents, stored clicks and
 * the requests the server logged. SoloRequest and NetworkUtils state is static, so the tests read
 * it through request() and NetworkUtils fields. Teardown destroys the Activity and runs the looper
 * one second before stopping the server.
 */
package home.solo.launcher.free.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.h.a.z.u.solo.ExampleActivity;

import home.solo.launcher.free.sdk.network.db.ADInstallDao;
import home.solo.launcher.free.sdk.network.util.CommonMarks;
import home.solo.launcher.free.sdk.network.util.NetworkUtils;
import home.solo.launcher.free.sdk.network.util.SoloPicksItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import promo.PromoServer;

/** What the SDK does for a game, run through the example Activity against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class SoloRequestTest {

    private final PromoServer server = new PromoServer();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Becomes false when a test stops the server itself, so teardown does not stop it a second
     * time.
     */
    private boolean serverUp;
    private ActivityController<ExampleActivity> controller;
    private ExampleActivity game;

    @Before
    public void startServer() throws Exception {
        server.start();
        serverUp = true;
    }

    @After
    public void stopGameAndServer() {
        // Some tests destroy the Activity themselves; isDestroyed keeps teardown from doing it
        // twice.
        if (controller != null && !game.isDestroyed()) {
            controller.destroy();
        }
        // the SDK's one-second loading reset outlives the game's Activity
        later(1);
        if (serverUp) {
            server.stop();
        }
    }

    /**
     * The expected prefix carries page 1, size 10, campaign US and category apps, then the app_id
     * and site_id pair in the form YeahMobiUrlBuilder builds. The install receiver must already be
     * registered once the Activity is set up.
     */
    @Test
    public void startRequestsTheAppsAndRegistersTheInstallReceiver() throws Exception {
        startGame(true);

        assertTrue(SoloRequest.IS_GOOGLE_PLAT_INSTALL);
        await(() -> !received("GET /apps").isEmpty());
        String request = received("GET /apps").get(0);
        assertTrue(request, request.startsWith("GET /apps?page=1&size=10&campaign=US&category=apps&version_code=113&app_id=608&site_id=571"));
        assertTrue(hasInstallReceiver());
    }

    /**
     * The test expects four apps from the server. The installed one goes to installedItems and the
     * other three to mShuffleList, and changePickItem is one of those three. Every one of the
     * four, the installed one included, gets an impression post.
     */
    @Test
    public void loadedAppsAreSplitShuffledAndImpressed() throws Exception {
        startGame(true);
        awaitLoaded();

        List<Object> shuffled = new ArrayList<Object>();
        NetworkUtils.mShuffleList.forEach(item -> shuffled.add(((SoloPicksItem) item).getPackageName()));
        // Natural-order sorting undoes the shuffle, so the contents compare as a fixed list.
        shuffled.sort(null);
        assertEquals(Arrays.asList("com.example.promo.play", "com.example.promo.store", "com.example.promo.tracked"), shuffled);
        assertEquals("com.example.promo.installed", ((SoloPicksItem) request().installedItems.get(0)).getPackageName());
        assertTrue(NetworkUtils.mShuffleList.contains(NetworkUtils.changePickItem));
        await(() -> received("POST /ad_impression").size() == 4);
        assertTrue(received("POST /ad_impression").contains("POST /ad_impression?app=com.example.promo.installed"));
    }

    @Test
    public void storeLinkClickOpensThePlayStoreAndIsStoredAndReported() throws Exception {
        startGame(true);
        awaitLoaded();
        String pkg = clickStoreLink();

        assertEquals(Collections.singletonList("success"), game.callbacks);
        Intent intent = lastStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + pkg, intent.getDataString());
        // The intent names the Play Store activity explicitly, which is why startGame(true)
        // installs com.android.vending; withoutThePlayStoreAClickFails covers the other case.
        assertEquals("com.android.vending/com.android.vending.AssetBrowserActivity", intent.getComponent().flattenToString());
        assertEquals(1, storedClicks(pkg));
        await(() -> received("POST /ad_click").size() == 1);
        assertTrue(received("POST /ad_click").get(0).contains("package_name=" + pkg));

        // three more clicks go round the list back to the same app: its row is updated
        click();
        click();
        click();
        assertEquals(1, storedClicks(pkg));
        await(() -> received("POST /ad_click").stream().filter(r -> r.contains("package_name=" + pkg)).count() == 2);
    }

    /**
     * With com.android.vending absent, the same kind of click reports error and starts no
     * activity, even though a market link was ready.
     */
    @Test
    public void withoutThePlayStoreAClickFails() throws Exception {
        startGame(false);
        awaitLoaded();
        clickStoreLink();

        assertEquals(Collections.singletonList("error"), game.callbacks);
        assertNull(lastStarted());
    }

    /**
     * On click, an http tracking link is loaded into marketWebView, so loading comes first; only
     * the redirect to a market URL opens the store, gives success and stores the click.
     */
    @Test
    public void redirectToAStoreLinkOpensThePlayStore() throws Exception {
        startGame(true);
        awaitLoaded();
        clickTrackingLink();

        assertEquals("http://api.promo-host.example:17209/track?app=com.example.promo.tracked",
                shadowOf(NetworkUtils.marketWebView).getLastLoadedUrl());
        redirect(NetworkUtils.marketWebView, "market://details?id=com.example.promo.tracked");
        assertEquals(Arrays.asList("loading", "success"), game.callbacks);
        assertEquals("market://details?id=com.example.promo.tracked", lastStarted().getDataString());
        assertEquals(1, storedClicks("com.example.promo.tracked"));
    }

    /**
     * The open timeout is eight seconds. After seven seconds only loading has been called. The
     * eighth second fires what 2, which calls onError and sets skipNextOpen, so the redirect that
     * arrives afterwards starts nothing.
     */
    @Test
    public void noStoreLinkWithinEightSecondsFailsAndALateRedirectOpensNothing() throws Exception {
        startGame(true);
        awaitLoaded();
        clickTrackingLink();
        later(7);
        assertEquals(Collections.singletonList("loading"), game.callbacks);

        later(1);
        assertEquals(Arrays.asList("loading", "error"), game.callbacks);
        redirect(NetworkUtils.marketWebView, "market://details?id=com.example.promo.tracked");
        assertEquals(Arrays.asList("loading", "error"), game.callbacks);
        assertNull(lastStarted());
    }

    /**
     * The list is sorted to play, store, tracked and the position reset to 0. Play is already a
     * market link, so fifteen seconds leave it in place. Tracked is still http, so fifteen seconds
     * fire what 1 and preparation wraps round to play. Once ChangeWebViewClient turns tracked's
     * https Play redirect into a market link, the timeout is cancelled and tracked stays.
     */
    @Test
    public void nextLinksArePreparedAndTimeOutOnlyWhenUnresolved() throws Exception {
        startGame(true);
        awaitLoaded();
        // a known order: the Play link, the market link, the tracking link
        NetworkUtils.mShuffleList.sort(Comparator.comparing(item -> ((SoloPicksItem) item).getPackageName()));
        NetworkUtils.mChangeLinkPosition = 0;

        NetworkUtils.loadNextAppLink(game, true);
        SoloPicksItem play = NetworkUtils.changePickItem;
        assertEquals("market://details?id=com.example.promo.play", play.getApp_link());
        later(15);
        assertSame("a market link does not time out", play, NetworkUtils.changePickItem);

        NetworkUtils.loadNextAppLink(game, false);
        NetworkUtils.loadNextAppLink(game, false);
        SoloPicksItem tracked = NetworkUtils.changePickItem;
        assertEquals(tracked.getApp_link(), shadowOf(NetworkUtils.changeWebView).getLastLoadedUrl());
        later(15);
        assertSame("an unresolved link times out to the next", play, NetworkUtils.changePickItem);

        NetworkUtils.loadNextAppLink(game, true);
        NetworkUtils.loadNextAppLink(game, true);
        assertSame(tracked, NetworkUtils.changePickItem);
        redirect(NetworkUtils.changeWebView, "https://play.google.com/store/apps/details?id=com.example.promo.tracked");
        assertEquals("market://details?id=com.example.promo.tracked", tracked.getApp_link());
        later(15);
        assertSame(tracked, NetworkUtils.changePickItem);
    }

    /**
     * With the server down, the request settles at state 3. A click moves it to 2 and calls
     * onLoading once, and more clicks within the same second add nothing. After the one-second
     * reset the request is sent again and fails back to 3, so the next clicks call onLoading once
     * more.
     */
    @Test
    public void clickWhileLoadingCallsOnLoadingOnceASecondAndAFailedRequestIsSentAgain() throws Exception {
        stopServer();
        startGame(true);
        await(() -> request().requestState == 3);

        click();
        assertEquals(2, request().requestState);
        click();
        click();
        assertEquals(Collections.singletonList("loading"), game.callbacks);

        later(1);
        await(() -> request().requestState == 3);
        click();
        click();
        assertEquals(2, Collections.frequency(game.callbacks, "loading"));
    }

    /**
     * The fallback list keeps the preset entries whose apps are not installed; com.mx.browser is
     * installed here, so the three other entries remain, in array order. Two clicks open two
     * different fallback links, and the request stays in failed state 3.
     */
    @Test
    public void unreachableServerOpensTheFallbackLinksInTurn() throws Exception {
        stopServer();
        install("com.mx.browser");
        startGame(true);
        await(() -> request().requestState == 3);
        assertNull("nothing opens before a click", lastStarted());
        List<Object> fallback = new ArrayList<Object>();
        List<Object> packages = new ArrayList<Object>();
        NetworkUtils.mNativeList.forEach(map -> fallback.add(((Map) map).get("google_link")));
        NetworkUtils.mNativeList.forEach(map -> packages.add(((Map) map).get("package_name")));
        assertEquals("each entry shown while its own app is absent",
                Arrays.asList("home.solo.launcher.free", "com.mico", "com.pengpeng.coolsymbols"), packages);

        click();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        String first = lastStarted().getDataString();
        click();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        String second = lastStarted().getDataString();

        assertTrue(first, fallback.contains(first));
        assertTrue(second, fallback.contains(second));
        assertNotEquals(first, second);
        assertEquals(3, request().requestState);
    }

    /**
     * A body that is not a JSON array counts as a failed request even after a good load, which
     * leaves state 3.
     */
    @Test
    public void responseThatIsNotAnArrayIsAFailedRequest() throws Exception {
        startGame(true);
        awaitLoaded();

        new PicksResponseListener(request()).onResponse("<html>busy</html>");
        assertEquals(3, request().requestState);
    }

    /**
     * Only the clicked package has a stored row, so the broadcast for the never-clicked package
     * reports nothing. The 200 ms sleep gives any second report time to arrive before the count is
     * checked.
     */
    @Test
    public void installOfAClickedAppIsReported() throws Exception {
        startGame(true);
        awaitLoaded();
        String pkg = clickStoreLink();

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.never.clicked")));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        await(() -> !received("POST /ad_install").isEmpty());
        String install = received("POST /ad_install").get(0);
        assertTrue(install, install.contains("package_name=" + pkg));
        assertTrue(install, install.contains("track_url=http%3A%2F%2Fapi.promo-host.example%3A17209%2Fad_install%3Fapp%3D" + pkg));
        assertTrue(install, install.contains("company=Example"));
        Thread.sleep(200);
        assertEquals(1, received("POST /ad_install").size());
    }

    /**
     * Index 2 is replaced by an http link so that one entry needs the WebView. Entry 0 is in
     * market form as soon as changePreSetLink returns. Entry 2 is loaded and then rewritten on the
     * https Play redirect, entry 3 was in market form already, and the WebView is gone at the end.
     */
    @Test
    public void presetLinksTurnIntoMarketLinks() {
        String[] urls = CommonMarks.RECOMMEND_APP_URLS;
        urls[2] = "http://api.promo-host.example:17209/track?app=com.example.preset";

        NetworkUtils.changePreSetLink(app);
        assertTrue(urls[0], urls[0].startsWith("market://details?id=com.mx.browser&referrer="));
        assertEquals(urls[2], shadowOf(NetworkUtils.preSeteWebView).getLastLoadedUrl());

        redirect(NetworkUtils.preSeteWebView, "https://play.google.com/store/apps/details?id=com.example.preset");
        assertEquals("market://details?id=com.example.preset", urls[2]);
        assertTrue(urls[3], urls[3].startsWith("market://details?id=com.pengpeng.coolsymbols"));
        assertNull("the last link done", NetworkUtils.preSeteWebView);
    }

    /**
     * After destroy the install receiver is unregistered. A click, a redirect and sixteen seconds
     * of timeouts then add no callback beyond the loading recorded before destroy, and start no
     * activity.
     */
    @Test
    public void afterDestroyNothingOpensOrCallsBack() throws Exception {
        startGame(true);
        awaitLoaded();
        clickTrackingLink();
        controller.destroy();

        assertFalse(hasInstallReceiver());
        click();
        redirect(NetworkUtils.marketWebView, "market://details?id=com.example.promo.tracked");
        later(16);
        assertEquals(Collections.singletonList("loading"), game.callbacks);
        assertNull(lastStarted());
    }

    /**
     * mNativeList is static, so it is emptied before each start; com.example.promo.installed is
     * installed every time, so one of the server's apps counts as already installed.
     */
    private void startGame(boolean playInstalled) {
        NetworkUtils.mNativeList.clear();
        if (playInstalled) {
            install("com.android.vending");
        }
        install("com.example.promo.installed");
        controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        game = controller.get();
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void stopServer() {
        server.stop();
        serverUp = false;
    }

    private SoloRequest request() {
        return SoloRequest.mSoloRequest;
    }

    private void awaitLoaded() throws InterruptedException {
        await(() -> request().requestState == 1);
    }

    private void click() {
        game.banner.performClick();
    }

    /** Lets time pass until the list's next link is a market one, clicks it and returns its package. */
    private String clickStoreLink() {
        // Each fifteen seconds lets a pending preparation timeout fire, which moves changePickItem
        // on to the next item.
        while (!NetworkUtils.changePickItem.getApp_link().startsWith("market://")) {
            later(15);
        }
        String pkg = NetworkUtils.changePickItem.getPackageName();
        click();
        return pkg;
    }

    /** Clicks round the list until the tracking link is clicked; what came before is forgotten. */
    private void clickTrackingLink() {
        while (!NetworkUtils.changePickItem.getApp_link().startsWith("http://")) {
            click();
        }
        // Earlier callbacks are cleared and earlier started intents drained, so the test sees only
        // what the final click causes.
        game.callbacks.clear();
        lastStarted();
        click();
    }

    private static void redirect(WebView view, String url) {
        // Calls the client a WebView would consult on a redirect, so no real page load is needed.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /**
     * idleFor advances the main looper's clock and runs the messages and posts that fall due.
     */
    private static void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Polls up to 500 times, 20 ms apart, idling the main looper each round so responses delivered
     * there are handled; the test fails if the condition still does not hold.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The last store intent started since the last call, or null. */
    private Intent lastStarted() {
        Intent last = null;
        // getNextStartedActivity removes what it returns, so the loop keeps the newest intent and
        // empties the queue.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    private List<String> received(String prefix) {
        return server.received().stream().filter(r -> r.startsWith(prefix)).collect(Collectors.toList());
    }

    private int storedClicks(String pkg) {
        // Counts the rows ADInstallDao returns for the package, then closes the cursor.
        try (Cursor cursor = ADInstallDao.getInstance(app).query(pkg)) {
            return cursor.getCount();
        }
    }

    private boolean hasInstallReceiver() {
        return shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver instanceof ADInstallReceive);
    }
}
