// Stand-in for the office library: only the members this module calls.
package org.jodconverter.local.task;

/** How a document reaches the office: read from its file, or streamed to it. */
public enum LoadDocumentMode {
  LOCAL,
  REMOTE
}
