package org.jodconverter.boot.autoconfigure;

import io.micrometer.core.instrument.FunctionCounter;
import io.micrometer.core.instrument.Gauge;
import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.binder.MeterBinder;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.ToIntFunction;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.jodconverter.core.office.AbstractOfficeWorkerPool;
import org.jodconverter.core.office.OfficeManager;
import org.jodconverter.core.office.OfficeWorkerState;
import org.jodconverter.core.office.OfficeWorkerStatus;

/**
 * Registers Micrometer meters for the office manager pools. It reads the pool state through
 * {@link AbstractOfficeWorkerPool#getStatus()} each time a meter is read.
 */
public class OfficeManagerMetrics implements MeterBinder {

  /** Tasks waiting in the queue for a free worker. */
  public static final String QUEUE_SIZE = "jodconverter.queue.size";

  /** Tasks that were executed again after their worker was lost. */
  public static final String TASKS_RETRIES = "jodconverter.tasks.retries";

  /** Number of workers, per state (tag {@code state}). */
  public static final String WORKERS = "jodconverter.workers";

  /** Tasks executed by the workers since each one was last made ready. */
  public static final String WORKERS_TASKS = "jodconverter.workers.tasks";

  /** Restarts of the workers. */
  public static final String WORKERS_RESTARTS = "jodconverter.workers.restarts";

  /** Start attempts in a row that failed, summed over the workers. */
  public static final String WORKERS_START_FAILURES = "jodconverter.workers.start.failures";

  private static final String NAME_TAG = "name";
  private static final String STATE_TAG = "state";
  private static final String TASKS_UNIT = "tasks";
  private static final String WORKERS_UNIT = "workers";

  /**
   * Insertion order follows the injected map, so meters register in that order. Micrometer gauges
   * and function counters hold their object weakly, so this map keeps the pools reachable while
   * the binder lives.
   */
  private final Map<String, AbstractOfficeWorkerPool> pools = new LinkedHashMap<>();

  /**
   * Keeps the worker pools of a map of office managers.
   *
   * @param officeManagers the managers by bean name; only the ones extending {@link
   *     AbstractOfficeWorkerPool} produce metrics.
   */
  public OfficeManagerMetrics(@NonNull final Map<String, OfficeManager> officeManagers) {
    officeManagers.forEach(
        (name, manager) -> {
          // Other managers have no getStatus(), so they are skipped. If none are left, bindTo
          // registers nothing.
          if (manager instanceof final AbstractOfficeWorkerPool pool) {
            pools.put(name, pool);
          }
        });
  }

  @Override
  public void bindTo(@NonNull final MeterRegistry registry) {
    // The name tag tells apart pools that share the same meter names.
    pools.forEach((name, pool) -> bind(registry, name, pool));
  }

  private static void bind(
      final MeterRegistry registry, final String name, final AbstractOfficeWorkerPool pool) {
    // Each meter takes its own getStatus() snapshot, so meters read in one scrape may come from
    // different moments.
    Gauge.builder(QUEUE_SIZE, pool, p -> p.getStatus().queueSize())
        .description("Tasks waiting in the queue for a worker")
        .baseUnit(TASKS_UNIT)
        .tag(NAME_TAG, name)
        .register(registry);
    FunctionCounter.builder(TASKS_RETRIES, pool, p -> p.getStatus().taskRetries())
        .description("Times a task was executed again after its worker was lost")
        .tag(NAME_TAG, name)
        .register(registry);

    // There is one gauge per state, so states with no workers still report 0. Locale.ROOT keeps
    // the tag value independent of the default locale.
    for (final OfficeWorkerState state : OfficeWorkerState.values()) {
      Gauge.builder(WORKERS, pool, p -> p.getStatus().count(state))
          .description("Workers in a state")
          .baseUnit(WORKERS_UNIT)
          .tag(NAME_TAG, name)
          .tag(STATE_TAG, state.name().toLowerCase(Locale.ROOT))
          .register(registry);
    }
    Gauge.builder(WORKERS_TASKS, pool, p -> sum(p, OfficeWorkerStatus::tasksSinceStart))
        .description("Tasks executed by the workers since each was last made ready")
        .baseUnit(TASKS_UNIT)
        .tag(NAME_TAG, name)
        .register(registry);
    // Like the retries, restarts are a counter, which expects a value that only grows.
    FunctionCounter.builder(WORKERS_RESTARTS, pool, p -> sum(p, OfficeWorkerStatus::restarts))
        .description("Restarts of the workers")
        .tag(NAME_TAG, name)
        .register(registry);
    // This is a gauge, not a counter, because a run of failures can end and the value drop back.
    Gauge.builder(
            WORKERS_START_FAILURES, pool, p -> sum(p, OfficeWorkerStatus::startFailures))
        .description("Start attempts in a row that failed, for all the workers")
        .tag(NAME_TAG, name)
        .register(registry);
  }

  private static double sum(
      final AbstractOfficeWorkerPool pool, final ToIntFunction<OfficeWorkerStatus> value) {
    // An empty worker list sums to 0.
    return pool.getStatus().workers().stream().mapToInt(value).sum();
  }
}
