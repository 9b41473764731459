/*
 * Names a category of counters and gathers name-to-count entries from a DescriptorHandler into one
 * map. accept reports true after the handler returns.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.HashMap;
import java.util.Map;

public class NamedCounterMapRequest implements Request<DescriptorHandler> {

    private final String name;

    private final String category;

    private Map<String, Integer> counters;


    public NamedCounterMapRequest(String name, String category) {

        Assert.notNull(name);
        this.name = name;

        Assert.notNull(category);
        this.category = category;
        // Starting with an empty map means getCounters returns an empty map, not null, when
        // nothing was added.
        this.counters = new HashMap<String, Integer>();
    }


    public boolean accept(DescriptorHandler handler, EventContext context) throws RequestException {

        handler.handle(this, context);

        return true;
    }


    public void onNotHandled() throws RequestException {

        throw new RequestNotHandledException(this);
    }


    public String getName() {

        return name;
    }


    public String getCategory() {

        return category;
    }


    public Map<String, Integer> getCounters() {

        return counters;
    }


    public void addCounters(Map<String, Integer> map) {

        // putAll overwrites existing keys: adding {a=1} and then {a=4} leaves a=4, and the map
        // returned by getCounters sees every change.
        counters.putAll(map);
    }
}
