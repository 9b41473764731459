package com.elrorio;

/**
 * Holds a pair of values.
 */
public class EndpointPair {
    /* Properties */

    /**
     * The first value
     */
    private BigIntegerTuple first;

    /**
     * The second value
     */
    private BigIntegerPair second;

    /**
     * Constructs the tuple with 2 objects
     * 
     * @param txEndpoint
     *            The first value
     * @param rxEndpoint
     *            The second value
     */
    public EndpointPair(BigIntegerTuple txEndpoint,
                        BigIntegerPair rxEndpoint) {
        /*
         * Assign the endpoints
         */
        this.first = txEndpoint;

        this.second = rxEndpoint;
    }

    /**
     * Gets the first value
     */
    public BigIntegerTuple getFirst() {
        return this.first;
    }

    /**
     * Gets the second value
     */
    public BigIntegerPair getSecond() {
        return this.second;
    }
}
