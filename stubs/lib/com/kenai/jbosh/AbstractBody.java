/*
 * Stand-in for AbstractBody of the jbosh fork the code was built with (package com.kenai.jbosh;
 * the served jbosh 0.6.0 lacks the fork's members): a BOSH <body/>
 * element.
 */
package com.kenai.jbosh;

public abstract class AbstractBody {
}
