// Stand-in for SpinKit (com.github.ybq:Android-SpinKit), loading animations that are not served
// here. Gives the drawable for a style.
package com.github.ybq.android.spinkit;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class SpriteFactory {
    public static Sprite create(Style style) {
        return new Sprite();
    }
}
