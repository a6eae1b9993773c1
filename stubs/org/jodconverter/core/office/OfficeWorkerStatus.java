// Stand-in for the office library: only the members this module calls.
package org.jodconverter.core.office;

import org.checkerframework.checker.nullness.qual.NonNull;

/** A snapshot of one worker of a pool; the counts are the ones the metrics describe. */
public record OfficeWorkerStatus(
    @NonNull OfficeWorkerState state, int tasksSinceStart, int restarts, int startFailures) {}
