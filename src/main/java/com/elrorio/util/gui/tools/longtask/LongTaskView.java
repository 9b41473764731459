/*
 * Combines the show, hide and cancel contract of VisualCallable's view with progress callbacks, so
 * one object can serve both roles.
 */
package com.elrorio.util.gui.tools.longtask;

public interface LongTaskView extends VisualCallable.View, ProgressListener {
}
