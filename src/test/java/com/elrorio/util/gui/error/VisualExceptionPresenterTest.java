package com.elrorio.util.gui.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VisualExceptionPresenterTest {
    private String message;
    private String details;
    private boolean closed;
    private int completed;

    @Test
    public void showsTheMessageWithTheTraceAndReportsTheClose() {
        // The view closes itself from inside open, so the whole show, close and complete round
        // ends before show returns.
        ExceptionView view = new ExceptionView() {
            public void open(Listener listener, String m, String d) {
                message = m;
                details = d;
                listener.onClose(this);
            }

            public void close() {
                closed = true;
            }
        };
        new VisualExceptionPresenter(view).show(new ExceptionPresenter.Listener() {
            public void onCompleted(ExceptionPresenter presenter) {
                completed++;
            }
        }, new IllegalStateException("broken"));
        assertEquals("broken", message);
        // The details hold the stack trace: the exception class and this test's frame both appear.
        assertTrue(details.contains("IllegalStateException") && details.contains("VisualExceptionPresenterTest"));
        assertTrue(closed);
        // onCompleted fires exactly once for a single close.
        assertEquals(1, completed);
    }
}
