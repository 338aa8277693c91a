package com.lenovo.homecloud.asynctask;

import java.util.concurrent.Callable;

/**
 * A {@link Callable} that carries its call parameters.
 */
abstract class ParamsCallable<Result> implements Callable<Result> {
    Object[] params;
}
