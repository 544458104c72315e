/*
 * Subclass of VisitTask that wires its fields by hand: getInstance_ builds a new one per call,
 * init_ sets visitService and context from the given Context, and rebind repeats that wiring for a
 * new Context.
 */
package com.torlelio.doctormobile.task.background.visit;

import android.content.Context;

import com.torlelio.doctormobile.service.http.VisitService_;

public final class VisitTask_ extends VisitTask
{
    private Context context_;

    private VisitTask_(Context context) {
        context_ = context;
        init_();
    }

    public static VisitTask_ getInstance_(Context context) {
        return new VisitTask_(context);
    }

    private void init_() {
        visitService = VisitService_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
