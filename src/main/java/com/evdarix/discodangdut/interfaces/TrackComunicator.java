/*
 * An empty marker interface with no methods to implement.
 */
package com.evdarix.discodangdut.interfaces;

public interface TrackComunicator {
}
