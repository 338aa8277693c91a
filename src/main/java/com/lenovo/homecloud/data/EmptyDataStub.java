/*
 * Declares an empty public class with no fields or methods of its own.
 */
package com.lenovo.homecloud.data;

public class EmptyDataStub {
}
