// Stand-in for the Fetch2 download manager library (not the real one): a block of a download, handed
// to listeners. The stand-in downloads each file as a single block and keeps nothing in it.
package com.tonyodev.fetch2core;

/**
 * Fetch2's DownloadBlock is an interface with byte-range and progress getters, but this empty
 * class has none.
 */
public class DownloadBlock {
}
