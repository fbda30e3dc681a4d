package com.synoria.wall.Wall2RabbitStory01Free;

import android.service.wallpaper.WallpaperService;

/**
 * The live wallpaper service that Android binds; each engine it hands out draws the scene.
 */
public final class Wall2RabbitStory01FreeActivity extends WallpaperService {
    public final WallpaperService.Engine onCreateEngine() {
        return new RabbitWallpaperEngine(this);
    }
}
