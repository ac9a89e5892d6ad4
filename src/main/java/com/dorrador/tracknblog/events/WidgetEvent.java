package com.dorrador.tracknblog.events;

import com.dorrador.tracknblog.widget.Widget;

/**
 * A live widget whose value was just recalculated.
 */
public class WidgetEvent {
    public final Widget widget;

    public WidgetEvent(Widget widget) {
        this.widget = widget;
    }
}
