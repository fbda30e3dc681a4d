/*
 * Runs an animated live wallpaper in which a fixed 960×854 scene is drawn onto the wallpaper
 * surface, redrawn every 50 ms, and scrolled sideways with the launcher offset. onSurfaceCreated
 * decodes every bitmap through loadBitmaps, and onSurfaceChanged works out the scale and placement
 * that turn scene units into surface pixels. onOffsetsChanged turns the launcher offset into a
 * pixel shift. drawFrame paints the background, two character animations, four pulsing cloud
 * sprites, nine blinking kiraBitmap sprites and four rotating, fading bubbles, then advances all
 * of that state and posts itself again on the shared Handler. onVisibilityChanged starts this loop
 * and cancels it when the wallpaper is hidden. While the "is_full" preference is false, a banner
 * is drawn, and a tap on it opens one of two external pages.
 */
package com.synoria.wall.Wall2RabbitStory01Free;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.Random;

final class RabbitWallpaperEngine extends WallpaperService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
    final Wall2RabbitStory01FreeActivity activity;
    /**
     * Bound to the Looper of the thread that constructs the engine, so drawTask and loadTask both
     * run on that thread.
     */
    private final Handler handler = new Handler();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private int scrollOffset = 0;
    /**
     * Width and height in pixels of the whole scene as drawn, set in onSurfaceChanged.
     */
    private int[] scaledSize = new int[2];
    /**
     * Index 0 is twice the shorter surface side, index 1 is the surface height and index 2 is the
     * surface width.
     */
    private int[] screenSize = new int[3];
    /**
     * Pixels per scene unit. Scene y counts upward from the bottom, so scene point y is drawn at
     * screenSize[1] - y * scale + offsetY.
     */
    private float scale = 0.0f;
    private Bitmap backgroundBitmap = null;
    private Bitmap[] leftCharacterFrames = null;
    private Bitmap[] rightCharacterFrames = null;
    private Bitmap[] cloudFrames = null;
    private Bitmap kiraBitmap = null;
    private Bitmap[] bubbleFrames = null;
    /**
     * Cycles through 0..71 and each character frame is shown for two ticks, which gives 36 frames.
     */
    private int frameIndex = 0;
    /**
     * Never reset, so the retry limit in loadBitmaps covers the whole life of the engine,
     * including later surface creations.
     */
    private int loadAttempts = 0;
    private int[] stateTimers = new int[9];
    /**
     * Each row is {x, y, inset} in scene units for a 60-unit square. The inset shrinks the square
     * from every side, so 0 is full size and 30 is zero size. stateTimers holds one tick counter
     * per row.
     */
    private int[][] items = {{82, 623, 0}, {112, 312, 0}, {460, 180, 0}, {476, 664, 0}, {163, 113, 0}, {463, 465, 0}, {729, 630, 0}, {742, 141, 0}, {790, 404, 0}};
    /**
     * Each row is {amount, step}. drawFrame adds the step to the amount and flips the step's sign
     * at the bounds.
     */
    private int[][] swayOffsets = {{1, 1}, {10, 1}, {19, -1}, {10, -1}};
    /**
     * The ages start 20 ticks apart, so the four bubbles stay out of phase across their 81-tick
     * life.
     */
    private int[] bubbleAges = {0, 20, 40, 60};
    private int[] bubbleTypes = new int[4];
    private int[] bubbleAlphas = new int[4];
    private int[] bubbleAngles = new int[4];
    /**
     * The {x, y} of each bubble's lower-left corner, in scene units.
     */
    private int[][] bubblePositions = {new int[2], new int[2], new int[2], new int[2]};
    private int cropX;
    private int offsetY;
    private Resources resources;
    private boolean showPromo = false;
    private Bitmap signupBitmap = null;
    private SharedPreferences preferences;
    private int[] promoSize = new int[2];
    /**
     * Banner size and top-left corner, in surface pixels rather than scene units, so the banner
     * does not scroll.
     */
    private int[] promoPosition = new int[2];
    private Random random;
    /**
     * Each is built once so that removeCallbacks can match the exact instance that was posted.
     */
    private final Runnable drawTask = new RedrawRunnable(this);
    private final Runnable loadTask = new LoadBitmapsRunnable(this);

    public RabbitWallpaperEngine(Wall2RabbitStory01FreeActivity activity) {
        // The engine is an inner class of the WallpaperService subclass, and this qualified call
        // binds it to that outer instance.
        activity.super();
        this.activity = activity;
        this.resources = activity.getResources();
        this.paint.setAntiAlias(true);
        this.random = new Random();
        // Starts each bubble with a random frame 0..8, x in 100..859 and y in 450..849, the same
        // ranges used when it respawns.
        for (int i = 0; i < this.bubbleAges.length; i++) {
            this.bubbleTypes[i] = this.random.nextInt(9);
            this.bubblePositions[i][0] = this.random.nextInt(760) + 100;
            this.bubblePositions[i][1] = this.random.nextInt(400) + 450;
        }
        this.preferences = activity.getSharedPreferences(activity.getPackageName() + ".settings", Context.MODE_PRIVATE);
        // Registration is undone in onDestroy.
        this.preferences.registerOnSharedPreferenceChangeListener(this);
        this.showPromo = !this.preferences.getBoolean("is_full", false);
    }

    /**
     * Decodes every scene bitmap in order. Any Exception or OutOfMemoryError partway through frees
     * what was decoded and schedules another attempt.
     */
    final void loadBitmaps() {
        this.loadAttempts++;
        try {
            System.gc();
            // Fresh arrays are assigned before decoding, so recycleBitmaps after a failure only
            // sees bitmaps from this attempt.
            this.leftCharacterFrames = new Bitmap[36];
            this.rightCharacterFrames = new Bitmap[36];
            this.cloudFrames = new Bitmap[2];
            this.bubbleFrames = new Bitmap[9];
            this.backgroundBitmap = BitmapFactory.decodeResource(this.resources, R.drawable.bg);
            this.kiraBitmap = BitmapFactory.decodeResource(this.resources, R.drawable.kira_01);
            // Each frame set is a run of consecutive drawable resource ids
            for (int i = 0; i < this.leftCharacterFrames.length; i++) {
                this.leftCharacterFrames[i] = BitmapFactory.decodeResource(this.resources, R.drawable.sprite_left_01 + i);
            }
            for (int i2 = 0; i2 < this.rightCharacterFrames.length; i2++) {
                this.rightCharacterFrames[i2] = BitmapFactory.decodeResource(this.resources, R.drawable.sprite_right_01 + i2);
            }
            for (int i3 = 0; i3 < this.cloudFrames.length; i3++) {
                this.cloudFrames[i3] = BitmapFactory.decodeResource(this.resources, R.drawable.cloud_01 + i3);
            }
            for (int i4 = 0; i4 < this.bubbleFrames.length; i4++) {
                this.bubbleFrames[i4] = BitmapFactory.decodeResource(this.resources, R.drawable.sprite_bubble_01 + i4);
            }
        } catch (Exception e) {
            recycleBitmaps();
            // The counter is raised before the check, so the first call fails with 1 and reposts,
            // and the eighth failure stops with 8. That makes at most eight attempts, one second
            // apart.
            if (this.loadAttempts < 8) {
                this.handler.postDelayed(this.loadTask, 1000);
            }
        } catch (OutOfMemoryError e2) {
            recycleBitmaps();
            if (this.loadAttempts < 8) {
                this.handler.postDelayed(this.loadTask, 1000);
            }
        }
    }

    /**
     * Recycles each scene bitmap and nulls its reference, so a repeated call is harmless.
     * signupBitmap is not touched.
     */
    private void recycleBitmaps() {
        try {
            if (this.backgroundBitmap != null) {
                this.backgroundBitmap.recycle();
                this.backgroundBitmap = null;
            }
            if (this.kiraBitmap != null) {
                this.kiraBitmap.recycle();
                this.kiraBitmap = null;
            }
            if (this.leftCharacterFrames != null) {
                for (int i = 0; i < this.leftCharacterFrames.length; i++) {
                    if (this.leftCharacterFrames[i] != null) {
                        this.leftCharacterFrames[i].recycle();
                    }
                }
                this.leftCharacterFrames = null;
            }
            if (this.rightCharacterFrames != null) {
                for (int i2 = 0; i2 < this.rightCharacterFrames.length; i2++) {
                    if (this.rightCharacterFrames[i2] != null) {
                        this.rightCharacterFrames[i2].recycle();
                    }
                }
                this.rightCharacterFrames = null;
            }
            if (this.cloudFrames != null) {
                for (int i3 = 0; i3 < this.cloudFrames.length; i3++) {
                    if (this.cloudFrames[i3] != null) {
                        this.cloudFrames[i3].recycle();
                    }
                }
                this.cloudFrames = null;
            }
            if (this.bubbleFrames != null) {
                for (int i4 = 0; i4 < this.bubbleFrames.length; i4++) {
                    if (this.bubbleFrames[i4] != null) {
                        this.bubbleFrames[i4].recycle();
                    }
                }
                this.bubbleFrames = null;
            }
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Paints one frame, then advances every animation counter whether or not the paint succeeded,
     * and schedules the next frame so that ticks are about 50 ms apart.
     */
    final void drawFrame() {
        long startTime = System.currentTimeMillis();
        // Drops any queued redraw, so a call from onVisibilityChanged and a queued one never both
        // stay pending.
        this.handler.removeCallbacks(this.drawTask);
        SurfaceHolder holder = getSurfaceHolder();
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas();
            if (canvas != null) {
                // The full 960×854 source is stretched to scaledSize with its bottom at height +
                // offsetY. For a 480×800 surface this gives 960×853 pixels from y -27 to 826.
                canvas.drawBitmap(this.backgroundBitmap, new Rect(0, 0, 960, 854), new Rect(this.scrollOffset, (this.screenSize[1] - this.scaledSize[1]) + this.offsetY, this.scrollOffset + this.scaledSize[0], this.screenSize[1] + this.offsetY), this.paint);
                // Scene box x 159..369, y 205..551, which matches the 210×346 source frame at
                // scale 1.
                canvas.drawBitmap(this.leftCharacterFrames[this.frameIndex / 2], new Rect(0, 0, 210, 346), new Rect((int) (this.scrollOffset + 159.0f * this.scale), (int) (this.screenSize[1] - 551.0f * this.scale + this.offsetY), (int) (this.scrollOffset + 369.0f * this.scale), (int) (this.screenSize[1] - 205.0f * this.scale + this.offsetY)), this.paint);
                // Adding 18 ticks runs this character 9 frames ahead of the left one. At
                // frameIndex 60 it shows frame (78 % 72) / 2 = 3.
                canvas.drawBitmap(this.rightCharacterFrames[((this.frameIndex + 18) % 72) / 2], new Rect(0, 0, 200, 332), new Rect((int) (this.scrollOffset + 579.0f * this.scale), (int) (this.screenSize[1] - 534.0f * this.scale + this.offsetY), (int) (this.scrollOffset + 779.0f * this.scale), (int) (this.screenSize[1] - 202.0f * this.scale + this.offsetY)), this.paint);
                // Sway amount s moves every edge inward by s, so the 100-unit box pulses in size.
                // With s = 10 it spans x 138..218.
                canvas.drawBitmap(this.cloudFrames[0], new Rect(0, 0, 100, 100), new Rect((int) (this.scrollOffset + (this.swayOffsets[0][0] + 128) * this.scale), (int) (this.screenSize[1] - (424 - this.swayOffsets[0][0]) * this.scale + this.offsetY), (int) (this.scrollOffset + (228 - this.swayOffsets[0][0]) * this.scale), (int) (this.screenSize[1] - (this.swayOffsets[0][0] + 324) * this.scale + this.offsetY)), this.paint);
                canvas.drawBitmap(this.cloudFrames[0], new Rect(0, 0, 100, 100), new Rect((int) (this.scrollOffset + (this.swayOffsets[1][0] + 490) * this.scale), (int) (this.screenSize[1] - (406 - this.swayOffsets[1][0]) * this.scale + this.offsetY), (int) (this.scrollOffset + (590 - this.swayOffsets[1][0]) * this.scale), (int) (this.screenSize[1] - (this.swayOffsets[1][0] + 306) * this.scale + this.offsetY)), this.paint);
                canvas.drawBitmap(this.cloudFrames[1], new Rect(0, 0, 100, 100), new Rect((int) (this.scrollOffset + (this.swayOffsets[2][0] + 356) * this.scale), (int) (this.screenSize[1] - (417 - this.swayOffsets[2][0]) * this.scale + this.offsetY), (int) (this.scrollOffset + (456 - this.swayOffsets[2][0]) * this.scale), (int) (this.screenSize[1] - (this.swayOffsets[2][0] + 317) * this.scale + this.offsetY)), this.paint);
                canvas.drawBitmap(this.cloudFrames[1], new Rect(0, 0, 100, 100), new Rect((int) (this.scrollOffset + (this.swayOffsets[3][0] + 714) * this.scale), (int) (this.screenSize[1] - (413 - this.swayOffsets[3][0]) * this.scale + this.offsetY), (int) (this.scrollOffset + (814 - this.swayOffsets[3][0]) * this.scale), (int) (this.screenSize[1] - (this.swayOffsets[3][0] + 313) * this.scale + this.offsetY)), this.paint);
                for (int j = 0; j < this.stateTimers.length; j++) {
                    // The inset pulls all four edges of the 60-unit box toward its centre, and at
                    // inset 30 the sprite has zero size.
                    canvas.drawBitmap(this.kiraBitmap, new Rect(0, 0, 60, 60), new Rect((int) (this.scrollOffset + (this.items[j][0] + this.items[j][2]) * this.scale), (int) (this.screenSize[1] - (this.items[j][1] + 60 - this.items[j][2]) * this.scale + this.offsetY), (int) (this.scrollOffset + (this.items[j][0] + 60 - this.items[j][2]) * this.scale), (int) (this.screenSize[1] - (this.items[j][1] + this.items[j][2]) * this.scale + this.offsetY)), this.paint);
                }
                for (int i = 0; i < this.bubbleAges.length; i++) {
                    // Rotates about the bubble's centre (x+30, y+30). save and restore keep the
                    // rotation from affecting later draws, and a separate Paint carries the alpha.
                    canvas.save();
                    Paint p2 = new Paint();
                    p2.setAlpha(this.bubbleAlphas[i]);
                    canvas.rotate(this.bubbleAngles[i], (int) (this.scrollOffset + (this.bubblePositions[i][0] + 30) * this.scale), (int) (this.screenSize[1] - (this.bubblePositions[i][1] + 30) * this.scale + this.offsetY));
                    canvas.drawBitmap(this.bubbleFrames[this.bubbleTypes[i]], new Rect(0, 0, 60, 60), new Rect((int) (this.scrollOffset + this.bubblePositions[i][0] * this.scale), (int) (this.screenSize[1] - (this.bubblePositions[i][1] + 60) * this.scale + this.offsetY), (int) (this.scrollOffset + (this.bubblePositions[i][0] + 60) * this.scale), (int) (this.screenSize[1] - this.bubblePositions[i][1] * this.scale + this.offsetY)), p2);
                    canvas.restore();
                }
                if (this.showPromo) {
                    // Uses a null paint and pixel coordinates, so the banner ignores scale,
                    // scrolling and offsetY.
                    canvas.drawBitmap(this.signupBitmap, new Rect(0, 0, 480, 94), new Rect(this.promoPosition[0], this.promoPosition[1], this.promoPosition[0] + this.promoSize[0], this.promoPosition[1] + this.promoSize[1]), null);
                }
            }
        } catch (Exception e) {
        } catch (Throwable th) {
            // For any other Throwable the canvas is posted before rethrowing, so the surface does
            // not stay locked.
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
            throw th;
        }
        // Reached after a normal draw, or after an Exception such as a null bitmap while nothing
        // is loaded. In both cases the locked canvas is posted and the state below still advances.
        if (canvas != null) {
            holder.unlockCanvasAndPost(canvas);
        }
        this.frameIndex++;
        if (this.frameIndex > 71) {
            this.frameIndex = 0;
        }
        // The step flips when the amount leaves 1..20. Starting at {1, 1}, the amount climbs to
        // 21, flips, falls to 0 and flips again, so it swings over 0..21.
        for (int i2 = 0; i2 < this.swayOffsets.length; i2++) {
            this.swayOffsets[i2][0] += this.swayOffsets[i2][1];
            if (this.swayOffsets[i2][0] > 20 || this.swayOffsets[i2][0] <= 0) {
                this.swayOffsets[i2][1] = this.swayOffsets[i2][1] * -1;
            }
        }
        // Per-sprite cycle. At an inset below 29 the timer runs; after more than 7 ticks the inset
        // grows by 4 each tick until it passes 28, then it becomes 30 (hidden) and the timer
        // resets. Starting at 0, the sprite is hidden on tick 15.
        for (int i3 = 0; i3 < this.stateTimers.length; i3++) {
            if (this.items[i3][2] == 29) {
                this.stateTimers[i3]++;
                if (this.stateTimers[i3] > 10) {
                    this.stateTimers[i3] = 0;
                    // After more than 10 ticks spent at 29, the sprite restarts at inset 0, 3, 6,
                    // 9 or 12.
                    this.items[i3][2] = this.random.nextInt(5) * 3;
                }
            } else if (this.items[i3][2] < 29) {
                this.stateTimers[i3]++;
                if (this.stateTimers[i3] > 7) {
                    this.items[i3][2] += 4;
                    if (this.items[i3][2] > 28) {
                        this.items[i3][2] = 30;
                        this.stateTimers[i3] = 0;
                    }
                }
            }
            // Each tick there is a one-in-five chance of toggling between 30 and 29. The timer
            // only counts the ticks spent at 29.
            if (this.random.nextInt(5) == 0) {
                if (this.items[i3][2] == 30) {
                    this.items[i3][2] = 29;
                } else if (this.items[i3][2] == 29) {
                    this.items[i3][2] = 30;
                }
            }
        }
        // Each tick a bubble turns 1 degree and its scene y drops by 2.
        for (int i4 = 0; i4 < this.bubbleAges.length; i4++) {
            this.bubbleAngles[i4]++;
            if (this.bubbleAngles[i4] > 360) {
                this.bubbleAngles[i4] -= 360;
            }
            this.bubbleAges[i4]++;
            this.bubblePositions[i4][1] = this.bubblePositions[i4][1] - 2;
            // After age 80 the bubble respawns at a new random place and frame, fully transparent.
            if (this.bubbleAges[i4] > 80) {
                this.bubbleAges[i4] = 0;
                this.bubblePositions[i4][0] = this.random.nextInt(760) + 100;
                this.bubblePositions[i4][1] = this.random.nextInt(400) + 450;
                this.bubbleTypes[i4] = this.random.nextInt(9);
                this.bubbleAlphas[i4] = 0;
            } else if (this.bubbleAges[i4] > 65) {
                this.bubbleAlphas[i4] = 255 - ((this.bubbleAges[i4] - 66) * 17);
            } else if (this.bubbleAges[i4] < 15) {
                this.bubbleAlphas[i4] = this.bubbleAges[i4] * 17;
            }
        }
        // A frame that took longer than 50 ms gives a negative delay, which Handler treats as
        // zero, so the next frame runs as soon as possible.
        this.handler.postDelayed(this.drawTask, 50 - (System.currentTimeMillis() - startTime));
    }

    /**
     * Handles a tap only while the banner is shown. The hit area is the banner widened by 10 px on
     * the left, right and bottom and by 40 px above. Every command, handled or not, is still
     * passed to the superclass.
     */
    public final Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
        if (action.equals(WallpaperManager.COMMAND_TAP) && x >= this.promoPosition[0] - 10 && x <= this.promoPosition[0] + this.promoSize[0] + 10 && y >= this.promoPosition[1] - 40 && y <= this.promoPosition[1] + this.promoSize[1] + 10 && this.showPromo) {
            // When lan_text equals "0", taps on the right third of the banner take the second
            // branch. Every other tap opens the market page.
            if (!this.resources.getString(R.string.lan_text).equals("0") || x < this.promoSize[0] * 0.66d + this.promoPosition[0]) {
                try {
                    Uri marketUri = Uri.parse("market://details?id=com.synoria.wall.Wall2RabbitStory01");
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                    // The intent is started from the wallpaper service rather than an Activity,
                    // which requires a new task.
                    marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.activity.startActivity(marketIntent);
                } catch (Exception e) {
                }
            } else {
                Uri applourUri = Uri.parse("http://ad.applipromotion.com/v2h/wall?os=android&ak=YOUR_APP_KEY");
                Intent applourIntent = new Intent(Intent.ACTION_VIEW, applourUri);
                applourIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.activity.startActivity(applourIntent);
            }
        }
        return super.onCommand(action, x, y, z, extras, resultRequested);
    }

    public final void onCreate(SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder);
        setTouchEventsEnabled(true);
    }

    public final void onDestroy() {
        super.onDestroy();
        // Cancels a pending load retry and stops listening to the preferences.
        this.handler.removeCallbacks(this.loadTask);
        this.preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    public final void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        float x = xOffset;
        // Forces the offset to zero or below, so the scene only shifts left.
        if (x > 0.0f) {
            x *= -1.0f;
        }
        // For example, a 960-pixel scene on a 480-pixel surface at offset 0.5 gives -240, and
        // offset 1 shows the right edge.
        this.scrollOffset = (int) (x * ((float) (this.scaledSize[0] - this.screenSize[2])));
    }

    /**
     * Preference changes are not handled here. showPromo is re-read in onVisibilityChanged
     * instead.
     */
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    }

    /**
     * Derives banner placement, scale and scene size from the surface size. The scene is made at
     * least twice the shorter side wide so it can scroll.
     */
    public final void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        int targetWidth;
        super.onSurfaceChanged(holder, format, width, height);
        this.screenSize[2] = width;
        if (width < height) {
            this.promoSize[0] = width;
            // 0.19583 is about 94/480, the aspect ratio of the banner source rect.
            this.promoSize[1] = (int) (((float) width) * 0.19583f);
            this.promoPosition[0] = 0;
            this.promoPosition[1] = (int) (((float) width) * 0.2f);
        } else {
            this.promoSize[0] = height;
            this.promoSize[1] = (int) (((float) height) * 0.19583f);
            // In landscape the banner is as wide as the height and centred horizontally.
            this.promoPosition[0] = (width - height) / 2;
            this.promoPosition[1] = (int) (((float) height) * 0.2f);
        }
        if (width < height) {
            targetWidth = width * 2;
        } else {
            targetWidth = height * 2;
        }
        this.scale = ((float) height) / 854.0f;
        this.scaledSize[0] = (int) (960.0f * this.scale);
        // When the height-fit scene is too narrow, it is widened to targetWidth and centred
        // vertically. A 800×480 surface gives 960×853 with offsetY 186. Otherwise the scene keeps
        // the full height: a 480×1000 surface gives 1124×1000 with offsetY 0.
        if (this.scaledSize[0] < targetWidth) {
            this.cropX = 0;
            this.scaledSize[0] = targetWidth;
            // 0.88958333 is 854/960, which keeps the source aspect ratio.
            this.scaledSize[1] = (int) (targetWidth * 0.88958333);
            this.scale = targetWidth / 960.0f;
            this.offsetY = (this.scaledSize[1] - height) / 2;
        } else {
            this.offsetY = 0;
            this.cropX = (this.scaledSize[0] - targetWidth) / 2;
            this.scaledSize[1] = height;
            this.scale = ((float) height) / 854.0f;
        }
        this.screenSize[0] = targetWidth;
        this.screenSize[1] = height;
    }

    public final void onSurfaceCreated(SurfaceHolder holder) {
        super.onSurfaceCreated(holder);
        // Decodes on the calling thread before the first frame. The banner bitmap is decoded
        // outside the retry logic.
        loadBitmaps();
        this.signupBitmap = BitmapFactory.decodeResource(this.resources, R.drawable.signup);
    }

    public final void onSurfaceDestroyed(SurfaceHolder holder) {
        super.onSurfaceDestroyed(holder);
        // Frees the scene bitmaps. Any frame drawn before the next load throws inside drawFrame
        // and draws nothing.
        recycleBitmaps();
    }

    public final void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            // The preference is only re-read while the banner is shown, so once hidden it stays
            // hidden for this engine.
            if (this.showPromo) {
                this.showPromo = !this.preferences.getBoolean("is_full", false);
            }
            drawFrame();
            return;
        }
        // Cancelling the queued redraw stops the animation loop until the wallpaper is visible
        // again.
        this.handler.removeCallbacks(this.drawTask);
    }
}
