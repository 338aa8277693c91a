/*
 * Stand-in for AbstractBody of the jbosh fork the code was built with (package com.melmevo.jbosh;
 * the served jbosh artifacts use other packages and lack the fork's members): a BOSH <body/>
 * element.
 */
package com.melmevo.jbosh;

public abstract class AbstractBody {
}
