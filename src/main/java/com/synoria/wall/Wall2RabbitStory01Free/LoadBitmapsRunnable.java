/*
 * Lets loadBitmaps run as a Handler task, so a failed bitmap load can be retried after a delay.
 */
package com.synoria.wall.Wall2RabbitStory01Free;

final class LoadBitmapsRunnable implements Runnable {
    final RabbitWallpaperEngine engine;

    LoadBitmapsRunnable(RabbitWallpaperEngine engine) {
        this.engine = engine;
    }

    public final void run() {
        this.engine.loadBitmaps();
    }
}
