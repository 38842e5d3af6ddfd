// Stand-in for Yandex MapKit (not served by any registry here): a camera move's animation; the
// stand-in map moves at once, so it is only carried along.
package com.yandex.mapkit;

public class Animation {
    public enum Type {
        SMOOTH
    }

    private final Type type;
    private final float duration;

    public Animation(Type type, float duration) {
        this.type = type;
        this.duration = duration;
    }
}
