// Stand-in for the Fetch2 download manager library (not the real one): a callback that receives one result.
package com.tonyodev.fetch2core;

public interface Func<R> {
    void call(R result);
}
