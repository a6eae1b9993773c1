/*
 * Checks that office manager pools are exposed as Micrometer meters tagged with the manager's
 * name. One test starts the full auto-configuration against a listening port and a freed one.
 * Another checks the conditions that keep the metrics bean out or keep a user's own binder. The
 * last binds OfficeManagerMetrics to a mocked pool status and checks how per-worker counts are
 * summed.
 */
package org.jodconverter.boot.autoconfigure;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.binder.MeterBinder;
import io.micrometer.core.instrument.simple.SimpleMeterRegistry;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import org.jodconverter.core.office.AbstractOfficeWorkerPool;
import org.jodconverter.core.office.OfficeManager;
import org.jodconverter.core.office.OfficeWorkerState;
import org.jodconverter.core.office.OfficeWorkerStatus;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class JodConverterMetricsTest {

  @EnableAutoConfiguration
  static class App {}

  /**
   * registry.get is a required search, so a meter missing for these tags throws instead of
   * yielding a default, and every call doubles as a check that the meter exists; extra tags come
   * as key and value pairs.
   */
  private static double value(
      final MeterRegistry registry, final String pool, final String meter, final String... tags) {
    return registry.get(meter).tag("name", pool).tags(tags).meter().measure().iterator().next()
        .getValue();
  }

  @Test
  void attachedPoolReportsItsWorkers() throws Exception {
    // Port 0 takes a free port. The second socket is closed at once, so nothing listens there and
    // a connect is refused. The first socket listens without ever accepting, which is enough for a
    // connect to succeed.
    try (ServerSocket office = new ServerSocket(0); ServerSocket none = new ServerSocket(0)) {
      none.close();
      new ApplicationContextRunner()
          .withUserConfiguration(App.class)
          .withPropertyValues(
              "jodconverter.attached.enabled=true",
              "jodconverter.attached.port-numbers=" + office.getLocalPort() + "," + none.getLocalPort(),
              "jodconverter.attached.connect-on-start=true",
              "jodconverter.attached.connect-timeout=600")
          .run(context -> {
            assertThat(context.getBean(JodConverterAttachedProperties.class).connectTimeout())
                .hasMillis(600);
            final MeterRegistry registry = context.getBean(MeterRegistry.class);
            final String pool = "attachedOfficeManager";
            assertThat(value(registry, pool, OfficeManagerMetrics.WORKERS, "state", "ready"))
                .isEqualTo(1);
            assertThat(value(registry, pool, OfficeManagerMetrics.WORKERS, "state", "failed"))
                .isEqualTo(1);
            // The freed port fails on every retry within the 600 ms connect timeout, and how many
            // retries fit depends on timing, so only a lower bound is asserted.
            assertThat(value(registry, pool, OfficeManagerMetrics.WORKERS_START_FAILURES))
                .isGreaterThanOrEqualTo(1);
          });
    }
  }

  @Test
  void metricsStayOff() {
    // Each with… call returns a new runner, so each run below starts from this base and sees none
    // of the other runs' settings.
    final ApplicationContextRunner runner = new ApplicationContextRunner()
        .withConfiguration(AutoConfigurations.of(
            JodConverterAttachedAutoConfiguration.class, JodConverterMetricsAutoConfiguration.class))
        .withPropertyValues("jodconverter.attached.enabled=true");
    runner.withPropertyValues("jodconverter.metrics.enabled=false")
        .run(context -> assertThat(context).doesNotHaveBean(OfficeManagerMetrics.class));
    // This later value overrides the base runner's enabled=true, so no attached pool is configured
    // and no metrics bean is expected.
    runner.withPropertyValues("jodconverter.attached.enabled=false")
        .run(context -> assertThat(context).doesNotHaveBean(OfficeManagerMetrics.class));
    final MeterBinder mine = registry -> {};
    runner.withBean("jodconverterMetrics", MeterBinder.class, () -> mine)
        .run(context -> assertThat(context.getBean("jodconverterMetrics")).isSameAs(mine));
  }

  @Test
  void poolMetersFollowTheStatus() {
    final AbstractOfficeWorkerPool pool = mock(AbstractOfficeWorkerPool.class);
    // Worker counts are tasks 4 and 1, restarts 1 and 2, and start failures 0 and 5, so the meters
    // below expect the sums 5, 3 and 5, next to the queue size 3 and the 2 retries.
    when(pool.getStatus()).thenReturn(new AbstractOfficeWorkerPool.Status(3, 2, List.of(
        new OfficeWorkerStatus(OfficeWorkerState.READY, 4, 1, 0),
        new OfficeWorkerStatus(OfficeWorkerState.FAILED, 1, 2, 5))));
    final SimpleMeterRegistry registry = new SimpleMeterRegistry();
    new OfficeManagerMetrics(Map.of("plain", mock(OfficeManager.class), "pool", pool))
        .bindTo(registry);

    assertThat(registry.find(OfficeManagerMetrics.QUEUE_SIZE).tag("name", "plain").meter()).isNull();
    assertThat(value(registry, "pool", OfficeManagerMetrics.QUEUE_SIZE)).isEqualTo(3);
    assertThat(value(registry, "pool", OfficeManagerMetrics.TASKS_RETRIES)).isEqualTo(2);
    assertThat(value(registry, "pool", OfficeManagerMetrics.WORKERS_TASKS)).isEqualTo(5);
    assertThat(value(registry, "pool", OfficeManagerMetrics.WORKERS_RESTARTS)).isEqualTo(3);
    assertThat(value(registry, "pool", OfficeManagerMetrics.WORKERS_START_FAILURES)).isEqualTo(5);
    // No worker is stopped, yet a gauge for that state exists and reads zero, since value would
    // throw on a missing meter.
    assertThat(value(registry, "pool", OfficeManagerMetrics.WORKERS, "state", "stopped")).isZero();
  }
}
