// Stand-in for the Fetch2 download manager library (not the real one): the type of enqueue's callbacks, which
// the app passes as null.
package com.tonyodev.fetch2core;

/**
 * Fetch2's Func declares call(result), but this stub declares nothing to call.
 */
public interface Func<R> {
}
