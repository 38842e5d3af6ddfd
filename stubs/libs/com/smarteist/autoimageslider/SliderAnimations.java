// Stand-in for the autoimageslider library (not served by any registry here): page transitions.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    DEPTHTRANSFORMATION
}
