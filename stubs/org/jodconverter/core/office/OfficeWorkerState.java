// Stand-in for the office library: only the members this module calls.
package org.jodconverter.core.office;

/** The states of a pool's worker: not yet attached, ready, given up, stopped. */
public enum OfficeWorkerState {
  NEW,
  READY,
  FAILED,
  STOPPED
}
