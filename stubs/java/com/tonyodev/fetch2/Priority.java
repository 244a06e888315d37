// Stand-in for the Fetch2 download manager library (not the real one): queue order of a request.
package com.tonyodev.fetch2;

public enum Priority {
    LOW, NORMAL, HIGH
}
