/*
 * A Callable base type that carries a package-visible params array.
 */
package com.lenovo.homecloud.asynctask;

import java.util.concurrent.Callable;

abstract class TaskWorker implements Callable {
	Object[] params;
}
