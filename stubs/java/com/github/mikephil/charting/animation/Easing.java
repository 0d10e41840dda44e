// Stand-in for MPAndroidChart's Easing: the easing curves an animation can take (the one the app uses).
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption {
        EaseInOutQuart
    }
}
