// Stand-in for the office library: only the members this module calls.
package org.jodconverter.core.office;

import java.util.List;

import org.checkerframework.checker.nullness.qual.NonNull;

/** An office manager that runs its tasks on a pool of workers. */
public abstract class AbstractOfficeWorkerPool implements OfficeManager {

  /** A snapshot of a pool: its queue, its retried tasks and its workers. */
  public record Status(int queueSize, long taskRetries, @NonNull List<OfficeWorkerStatus> workers) {

    /** @return the number of workers in a state. */
    public long count(@NonNull final OfficeWorkerState state) {
      return workers.stream().filter(worker -> worker.state() == state).count();
    }
  }

  /** @return a snapshot of the pool now. */
  public abstract @NonNull Status getStatus();
}
