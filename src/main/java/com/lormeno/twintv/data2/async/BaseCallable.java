/*
 * Callable base holding an argument array that WorkerCallable passes to the task body.
 */
package com.lormeno.twintv.data2.async;

import java.util.concurrent.Callable;

abstract class BaseCallable implements Callable {

  Object[] args;

}
