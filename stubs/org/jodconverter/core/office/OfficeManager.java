// Stand-in for the office library: only the members this module calls.
package org.jodconverter.core.office;

/** Manages the offices that documents are converted with. */
public interface OfficeManager {

  void start();

  void stop();
}
