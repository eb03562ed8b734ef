package com.wily.util.properties;

/**
 * Stand-in for the host monitoring agent's API, not shipped: the parameters a tracer is declared
 * with; the extension reads none.
 */
public class AttributeListing {
}
