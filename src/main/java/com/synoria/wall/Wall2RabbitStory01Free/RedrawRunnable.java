/*
 * Lets drawFrame run as a Handler task, so each frame can schedule the next one.
 */
package com.synoria.wall.Wall2RabbitStory01Free;

final class RedrawRunnable implements Runnable {
    final RabbitWallpaperEngine engine;

    RedrawRunnable(RabbitWallpaperEngine engine) {
        this.engine = engine;
    }

    public final void run() {
        this.engine.drawFrame();
    }
}
