/*
 * Empty package-private interface; it declares no methods to implement.
 */
package com.pelnerel.elearning.util.bettervideoplayer;

interface PlayerControls {
}
