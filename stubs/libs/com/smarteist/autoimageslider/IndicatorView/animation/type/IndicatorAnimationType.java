// Stand-in for the autoimageslider library (not served by any registry here): indicator styles.
package com.smarteist.autoimageslider.IndicatorView.animation.type;

public enum IndicatorAnimationType {
    WORM
}
