package com.elrorio.util.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/**
 * Covers both dispatch styles: events and requests posted through a context, and AbstractEvent
 * subclasses that walk the handlers bound to their class.
 */
public class EventDispatchTest {

    interface TickHandler extends Event.EventHandler {
        void tick(Tick tick);
    }

    static class Tick implements Event<TickHandler> {
        public void accept(TickHandler handler, EventContext context) {
            handler.tick(this);
        }
    }

    interface LookupHandler extends Request.RequestHandler {
        boolean lookup(Lookup lookup);
    }

    static class Lookup implements Request<LookupHandler> {
        String answer;

        /**
         * The boolean from the handler decides whether posting goes on to the next attached
         * handler; true stops it.
         */
        public boolean accept(LookupHandler handler, EventContext context) {
            return handler.lookup(this);
        }

        /**
         * Posting a Lookup that no handler accepts ends here, so the caller gets
         * RequestNotHandledException.
         */
        public void onNotHandled() throws Request.RequestException {
            throw new Request.RequestNotHandledException(this);
        }
    }

    /** An event of the older kind: dispatched to the handlers bound to its class until one handles it. */
    static class Query extends AbstractEvent {
        final List<String> seen = new ArrayList<String>();

        Query(EventContext context) {
            super(context);
        }

        Query dispatch() {
            // The handled check must come after the walk; with no handler calling setHandled it
            // throws HandleException.
            iterateHandlers();
            assertHandled();
            return this;
        }

        protected void accept(EventHandler handler) {
            ((QueryHandler) handler).visit(this);
        }
    }

    static class QueryHandler implements EventHandler {
        final String name;
        final boolean handles;

        QueryHandler(String name, boolean handles) {
            this.name = name;
            this.handles = handles;
        }

        void visit(Query query) {
            query.seen.add(name);
            if (handles) {
                query.setHandled();
            }
        }
    }

    @Test
    public void postedEventReachesEachAttachedHandlerUntilDetached() {
        final List<Tick> ticks = new ArrayList<Tick>();
        TickHandler handler = new TickHandler() {
            public void tick(Tick tick) {
                ticks.add(tick);
            }
        };
        CommonEventContext context = new CommonEventContext("domain");
        // services attach themselves through the plain handler type
        context.attach((Event.EventHandler) handler, Tick.class);
        // post hands back the instance it was given, which the assertSame below relies on.
        Tick tick = context.post(new Tick());
        assertEquals(1, ticks.size());
        assertSame(tick, ticks.get(0));

        context.detach((Event.EventHandler) handler, Tick.class);
        context.post(new Tick());
        assertEquals(1, ticks.size());
    }

    @Test
    public void requestStopsAtTheFirstHandlerThatHandlesIt() throws Exception {
        CommonEventContext context = new CommonEventContext("domain");
        final List<String> asked = new ArrayList<String>();
        context.attach(new Answer("none", null, asked), Lookup.class);
        context.attach(new Answer("first", "42", asked), Lookup.class);
        context.attach(new Answer("second", "43", asked), Lookup.class);

        assertEquals("42", context.post(new Lookup()).answer);
        // "none" was asked and declined; "second" is never asked because "first" already answered.
        assertEquals(java.util.Arrays.asList("none", "first"), asked);
    }

    @Test
    public void requestThatNoHandlerTakesFails() {
        try {
            new CommonEventContext("empty").post(new Lookup());
            fail();
        } catch (Request.RequestException e) {
            assertTrue(e instanceof Request.RequestNotHandledException);
        }
    }

    @Test
    public void boundHandlersSeeAnEventUntilOneHandlesIt() {
        CommonEventContext context = new CommonEventContext("session");
        context.bind(Query.class, new QueryHandler("a", false));
        context.bind(Query.class, new QueryHandler("b", true));
        context.bind(Query.class, new QueryHandler("c", true));
        // "c" would also handle it but is never visited: bind order is visit order and "b" ends
        // the walk.
        assertEquals(java.util.Arrays.asList("a", "b"), new Query(context).dispatch().seen);
    }

    @Test(expected = HandleException.class)
    public void eventThatNoHandlerHandlesFails() {
        CommonEventContext context = new CommonEventContext("session");
        context.bind(Query.class, new QueryHandler("a", false));
        new Query(context).dispatch();
    }

    static class Answer implements LookupHandler {
        final String name;
        final String answer;
        final List<String> asked;

        Answer(String name, String answer, List<String> asked) {
            this.name = name;
            this.answer = answer;
            this.asked = asked;
        }

        /**
         * The name is recorded before answering, so declined lookups show up in the asked list
         * too.
         */
        public boolean lookup(Lookup lookup) {
            asked.add(name);
            lookup.answer = answer;
            // A null answer still overwrites lookup.answer but returns false, passing the request
            // on.
            return answer != null;
        }
    }
}
