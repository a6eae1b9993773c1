/*
 * Adds an attached-office pool bean only when jodconverter.attached.enabled is set to true, and
 * leaves the context without it when the property is absent or holds another value. It also turns
 * on binding of JodConverterAttachedProperties, so those settings exist only when this
 * configuration applies. The one bean method copies every bound setting into the pool builder.
 */
package org.jodconverter.boot.autoconfigure;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.jodconverter.core.office.OfficeManager;
import org.jodconverter.local.office.AttachedOfficeManager;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;

/** Creates a pool of offices already running, when {@code jodconverter.attached.enabled=true}. */
@AutoConfiguration
@ConditionalOnProperty(prefix = "jodconverter.attached", name = "enabled", havingValue = "true")
@EnableConfigurationProperties(JodConverterAttachedProperties.class)
public class JodConverterAttachedAutoConfiguration {

  // The context starts the pool and stops it on close; a bean of that name replaces this one.
  @Bean(initMethod = "start", destroyMethod = "stop")
  @ConditionalOnMissingBean(name = "attachedOfficeManager")
  OfficeManager attachedOfficeManager(@NonNull final JodConverterAttachedProperties properties) {
    // No setting is checked or converted here: each bound value, including the task and
    // working-directory settings, goes to the builder as it is.
    return AttachedOfficeManager.builder()
        .hostName(properties.hostName())
        .portNumbers(properties.portNumbers())
        .pipeNames(properties.pipeNames())
        .websocketUrls(properties.websocketUrls())
        .workingDir(properties.workingDir())
        .taskQueueCapacity(properties.taskQueueCapacity())
        .taskQueueTimeout(properties.taskQueueTimeout())
        .taskExecutionTimeout(properties.taskExecutionTimeout())
        .connectOnStart(properties.connectOnStart())
        .connectTimeout(properties.connectTimeout())
        .connectRetryInterval(properties.connectRetryInterval())
        .connectFailFast(properties.connectFailFast())
        .maxTasksPerConnection(properties.maxTasksPerConnection())
        .taskRetries(properties.taskRetries())
        .applyDefaultLoadProperties(properties.applyDefaultLoadProperties())
        .loadDocumentMode(properties.loadDocumentMode())
        .build();
  }
}
