// Stand-in for the Fetch2 download manager library (not the real one): why a download failed.
package com.tonyodev.fetch2;

public enum Error {
    REQUEST_NOT_SUCCESSFUL, CONNECTION_TIMED_OUT, FILE_NOT_CREATED, UNKNOWN_IO_ERROR
}
