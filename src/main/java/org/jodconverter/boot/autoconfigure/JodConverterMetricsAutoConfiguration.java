/*
 * Exposes one OfficeManagerMetrics bean over every OfficeManager bean, running after the local,
 * attached and remote auto-configurations so their managers exist when the bean condition is
 * checked. It applies only with Micrometer on the classpath and jodconverter.metrics.enabled
 * absent or true.
 */
package org.jodconverter.boot.autoconfigure;

import io.micrometer.core.instrument.binder.MeterBinder;

import java.util.Map;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.jodconverter.core.office.OfficeManager;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;

/**
 * Registers Micrometer metrics for the {@link OfficeManager} beans, when Micrometer is present and
 * the metrics are not disabled.
 */
@AutoConfiguration(
    after = {
        JodConverterLocalAutoConfiguration.class,
        JodConverterAttachedAutoConfiguration.class,
        JodConverterRemoteAutoConfiguration.class
    })
@ConditionalOnClass(MeterBinder.class)
@ConditionalOnBean(OfficeManager.class)
@ConditionalOnProperty(
    prefix = "jodconverter.metrics",
    name = "enabled",
    havingValue = "true",
    matchIfMissing = true)
public class JodConverterMetricsAutoConfiguration {

  // Any bean already named jodconverterMetrics replaces this one.
  @Bean
  @ConditionalOnMissingBean(name = "jodconverterMetrics")
  OfficeManagerMetrics jodconverterMetrics(@NonNull final Map<String, OfficeManager> officeManagers) {
    // Spring passes all OfficeManager beans keyed by bean name; each name becomes the name tag on
    // that pool's meters.
    return new OfficeManagerMetrics(officeManagers);
  }
}
