/*
 * Runs the wallpaper service and engine under Robolectric, then checks loading, layout, animation
 * stepping, scrolling and banner taps through what the engine draws and what it starts. Each test
 * calls start() first, which fills the shared service, engine and holder fields that every helper
 * reads. Frames come either from frame(), which draws once directly, or from idle(), which
 * advances the main looper so the engine's scheduled draws run. drawn() clears the canvas history
 * each time, so each call sees only the draws made since the previous call. field() reads the
 * engine's private state by reflection.
 */
package com.synoria.wall.Wall2RabbitStory01Free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

/**
 * Runs the wallpaper as Android does: the service hands out the engine, which gets a surface and
 * is made visible. What a frame draws is read from Robolectric's legacy canvas, one line a bitmap.
 */
@RunWith(RobolectricTestRunner.class)
public class RabbitWallpaperEngineTest {
    /**
     * Set by start() and shared by all helpers, so a helper called before start() would hit null.
     */
    private Wall2RabbitStory01FreeActivity service;
    private RabbitWallpaperEngine engine;
    private SurfaceHolder holder;

    /** Starts the service and gives its engine a width x height surface that locks, as the system does. */
    private void start(int width, int height) throws Exception {
        service = Robolectric.setupService(Wall2RabbitStory01FreeActivity.class);
        engine = (RabbitWallpaperEngine) service.onCreateEngine();
        holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, width, height);
        // Sets the framework's private drawing flag on the engine, so that the holder's lockCanvas
        // returns a canvas under Robolectric.
        Field drawingAllowed = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
        drawingAllowed.setAccessible(true);
        drawingAllowed.setBoolean(engine, true);
    }

    /** The bitmaps drawn since the last call, one line each. */
    private String[] drawn() {
        // Locks and posts the same shadow canvas the engine draws on, only to reach its
        // accumulated history; nothing is drawn here.
        Canvas canvas = holder.lockCanvas();
        holder.unlockCanvasAndPost(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        String description = shadow.getDescription();
        shadow.resetCanvasHistory();
        // Needed because "".split("\n") gives one empty line, which would count as a drawn bitmap.
        return description.isEmpty() ? new String[0] : description.split("\n");
    }

    private String[] frame() {
        engine.drawFrame();
        return drawn();
    }

    /**
     * Callers pass a name with a trailing space, such as "drawable/bg ", so that only that
     * resource matches and the count equals the number of frames.
     */
    private static int count(String[] lines, String part) {
        int n = 0;
        for (String line : lines) {
            if (line.contains(part)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Moves the paused main looper's clock forward and runs every callback due in that span; at
     * one frame per 50 ms, 1000 ms gives about 20 draws.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Object field(String name) throws Exception {
        Field field = RabbitWallpaperEngine.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(engine);
    }

    /**
     * Returns null when the tap started no activity, which the hit-box tests rely on.
     */
    private Intent tap(int x, int y) {
        engine.onCommand(WallpaperManager.COMMAND_TAP, x, y, 0, null, false);
        return shadowOf(service).getNextStartedActivity();
    }

    @Test
    public void startsAndDrawsEvery50ms() throws Exception {
        start(480, 800);
        // Becoming visible draws one frame at once, before any time passes.
        engine.onVisibilityChanged(true);
        assertEquals(1, count(drawn(), "drawable/bg "));
        idle(1000);
        int frames = count(drawn(), "drawable/bg ");
        assertTrue("frames in 1 s: " + frames, frames >= 20 && frames <= 40);

        engine.onVisibilityChanged(false);
        idle(1000);
        assertEquals(0, drawn().length);

        engine.onVisibilityChanged(true);
        // After 100 ms there is the immediate frame plus the ones due at 50 and 100 ms, so at
        // least 3.
        idle(100);
        assertTrue(count(drawn(), "drawable/bg ") >= 3);
    }

    private static void assertFrames(Bitmap[] frames, int count, int width, int height) {
        assertEquals(count, frames.length);
        for (Bitmap frame : frames) {
            // Compares width and height as one pair, so a failure shows both sizes.
            assertArrayEquals(new int[] {width, height}, new int[] {frame.getWidth(), frame.getHeight()});
        }
    }

    @Test
    public void loadsTheArtAndRecyclesItWithTheSurface() throws Exception {
        start(480, 800);
        Bitmap background = (Bitmap) field("backgroundBitmap");
        Bitmap[] left = (Bitmap[]) field("leftCharacterFrames");
        assertFrames(new Bitmap[] {background}, 1, 960, 854);
        assertFrames(new Bitmap[] {(Bitmap) field("kiraBitmap")}, 1, 60, 60);
        assertFrames(new Bitmap[] {(Bitmap) field("signupBitmap")}, 1, 480, 94);
        assertFrames((Bitmap[]) field("cloudFrames"), 2, 100, 100);
        assertFrames((Bitmap[]) field("bubbleFrames"), 9, 60, 60);
        assertFrames(left, 36, 210, 346);
        assertFrames((Bitmap[]) field("rightCharacterFrames"), 36, 200, 332);

        // Destroying the surface recycles the art and sets its fields to null.
        engine.onSurfaceDestroyed(holder);
        assertTrue(background.isRecycled() && left[35].isRecycled());
        assertNull(field("backgroundBitmap"));
        assertNull(field("bubbleFrames"));

        // Without art the frame is skipped, and the loop goes on to draw once the art is back.
        engine.onVisibilityChanged(true);
        assertEquals(0, count(drawn(), "drawable/bg "));
        engine.onSurfaceCreated(holder);
        // One 50 ms period is enough for the loop, which kept running without art, to draw again.
        idle(50);
        assertEquals(1, count(drawn(), "drawable/bg "));
    }

    @Test
    public void fitsTheSceneAndBannerToTheSurface() throws Exception {
        start(480, 800);
        String[] portrait = frame();
        assertTrue(portrait[0], portrait[0].contains("bg at (0,-27) with height=853 and width=960 "));
        assertTrue(portrait[20], portrait[20].contains("signup at (0,96) with height=93 and width=480 "));

        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 800, 480);
        String[] landscape = frame();
        // Landscape 800x480: (480 - 853) / 2 = -186.5 gives -187, and the 480-wide banner is
        // centred at (800 - 480) / 2 = 160.
        assertTrue(landscape[0], landscape[0].contains("bg at (0,-187) with height=853 and width=960 "));
        assertTrue(landscape[20], landscape[20].contains("signup at (160,96) with height=93 and width=480 "));

        // Taller than the scene's aspect: it keeps the full height, and the background stays
        // under the characters at the scene's scale (159 of 960 units is x 223 of 1348).
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 480, 1200);
        String[] tall = frame();
        assertTrue(tall[0], tall[0].contains("bg at (0,0) with height=1200 and width=1348 "));
        assertTrue(tall[1], tall[1].contains(" at (223,"));
    }

    private static int[] rect(String line) {
        // Returns {x, y, height, width}, so index 1 is y and index 3 is width.
        String[] parts = line.replaceAll(".* at \\((-?\\d+),(-?\\d+)\\) with height=(\\d+) and width=(\\d+) .*", "$1 $2 $3 $4").split(" ");
        return new int[] {Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3])};
    }

    @Test
    public void stepsCharactersCloudsSpritesAndBubbles() throws Exception {
        start(480, 800);
        // Read once before the loop; the checks inside it work only if the engine updates these
        // same arrays in place.
        int[] angles = (int[]) field("bubbleAngles");
        int[] alphas = (int[]) field("bubbleAlphas");
        int previousBubbleY = 0;
        for (int k = 0; k <= 72; k++) {
            String[] lines = frame();
            // Each of the 36 left frames lasts two draws, one cycle per 72 draws. The right sprite
            // runs 18 draws ahead: at k = 0 it shows frame 10.
            assertTrue(lines[1], lines[1].contains(String.format("sprite_left_%02d ", k % 72 / 2 + 1)));
            assertTrue(lines[2], lines[2].contains(String.format("sprite_right_%02d ", (k + 18) % 72 / 2 + 1)));
            // Sway goes 1..21 for k % 42 = 0..20, then falls 20..0. The cloud width is 100 - 2 *
            // sway: 98 at k = 0, 58 at k = 20, 100 at k = 41.
            int sway = k % 42 <= 20 ? k % 42 + 1 : 41 - k % 42;
            assertEquals(100 - 2 * sway, rect(lines[3])[3]);
            for (int j = 7; j < 16; j++) {
                int width = rect(lines[j])[3];
                if (k < 8 || k == 14) {
                    assertEquals(k < 8 ? 60 : 4, width);
                } else if (k == 15) {
                    assertTrue(width == 0 || width == 2);
                }
            }
            if (k > 0 && k <= 20) {
                assertEquals(previousBubbleY + 2, rect(lines[16])[1]);
            }
            previousBubbleY = rect(lines[16])[1];
            if (k == 0) {
                assertArrayEquals(new int[] {17, 0, 0, 0}, alphas);
                assertArrayEquals(new int[] {1, 1, 1, 1}, angles);
            } else if (k == 5) {
                assertEquals(255, alphas[3]);
            } else if (k == 19) {
                assertEquals(17, alphas[3]);
            } else if (k == 20) {
                assertEquals(0, alphas[3]);
            }
        }
        // Starts at 1 after the first draw and grows by 1 on each of the 72 later draws: 1 + 72 =
        // 73.
        assertEquals(73, angles[0]);
    }

    @Test
    public void scrollsTheSceneWithTheOffset() throws Exception {
        start(480, 800);
        engine.onOffsetsChanged(0.5f, 0.0f, 0.5f, 0.0f, -240, 0);
        String[] lines = frame();
        // An x offset of -240 moves the background and characters; the left sprite lands at -81,
        // that is 159 - 240.
        assertTrue(lines[0], lines[0].contains("bg at (-240,-27) "));
        assertTrue(lines[1], lines[1].contains("sprite_left_01 at (-81,"));
        // The banner does not scroll with the offset.
        assertTrue(lines[20], lines[20].contains("signup at (0,96) "));
        engine.onOffsetsChanged(0.0f, 0.0f, 0.5f, 0.0f, 0, 0);
        assertTrue(frame()[0].contains("bg at (0,-27) "));
    }

    @Test
    public void bannerTapOpensTheStoreOrOnItsRightThirdTheAppWall() throws Exception {
        start(480, 800);
        assertEquals(1, count(frame(), "drawable/signup "));
        // x = 100 is in the banner's left two thirds, so it opens the store page.
        Intent store = tap(100, 140);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.synoria.wall.Wall2RabbitStory01", store.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, store.getFlags());
        // x = 400 is past 320, two thirds of the 480-wide banner, so it opens the web app wall
        // instead.
        Intent wall = tap(400, 140);
        assertTrue(wall.getDataString(), wall.getDataString().startsWith("http://ad.applipromotion.com/v2h/wall?"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, wall.getFlags());
    }

    @Test
    public void onlyTapsInTheHitBoxOpenAnything() throws Exception {
        start(480, 800);
        // The banner is at (0,96), 480x93; the box reaches 40 px above it and 10 px below.
        assertNull(tap(100, 55));
        assertTrue(tap(100, 56).getDataString().startsWith("market:"));
        assertTrue(tap(100, 199).getDataString().startsWith("market:"));
        assertNull(tap(100, 200));
        // Only COMMAND_TAP is handled; a drop at the same point starts nothing.
        engine.onCommand(WallpaperManager.COMMAND_DROP, 100, 140, 0, null, false);
        assertNull(shadowOf(service).getNextStartedActivity());
    }

    @Test
    public void fullVersionHidesTheBannerForGood() throws Exception {
        start(480, 800);
        // The flag is read from the "<package>.settings" preferences, under the key is_full, when
        // the engine becomes visible.
        service.getSharedPreferences(service.getPackageName() + ".settings", Context.MODE_PRIVATE).edit().putBoolean("is_full", true).commit();
        engine.onVisibilityChanged(true);
        assertEquals(0, count(drawn(), "drawable/signup "));
        assertNull(tap(100, 140));

        service.getSharedPreferences(service.getPackageName() + ".settings", Context.MODE_PRIVATE).edit().putBoolean("is_full", false).commit();
        // Clearing the flag again does not bring the banner back.
        engine.onVisibilityChanged(true);
        assertEquals(0, count(drawn(), "drawable/signup "));
    }
}
