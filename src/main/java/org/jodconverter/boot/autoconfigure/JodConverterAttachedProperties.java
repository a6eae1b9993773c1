package org.jodconverter.boot.autoconfigure;

import java.time.Duration;
import java.time.temporal.ChronoUnit;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jodconverter.local.task.LoadDocumentMode;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.convert.DurationUnit;

/**
 * Configuration properties for attaching to offices already running on some address (port, pipe,
 * or WebSocket).
 *
 * @param enabled {@code true} to attach to already running LibreOffice processes listening on
 *     specific ports, pipes, or URLs; {@code false} otherwise.
 * @param hostName the machine name to be used to attach exposed offices.
 * @param portNumbers the port numbers LibreOffice is listening to in order to create a pool of
 *     {@link org.jodconverter.local.office.AttachedOfficeManager}.
 * @param pipeNames the names of the pipes LibreOffice is listening to in order to create a pool of
 *     {@link org.jodconverter.local.office.AttachedOfficeManager}.
 * @param websocketUrls the URLs the offices are exposing over a WebSocket in order to create a
 *     pool of {@link org.jodconverter.local.office.AttachedOfficeManager}.
 * @param workingDir the working directory of the office process.
 * @param taskQueueCapacity the max number of conversion tasks that can wait in a queue.
 * @param taskQueueTimeout the timeout to obtain a conversion task from a queue.
 * @param taskExecutionTimeout the maximum amount of time for a converter task to complete.
 * @param connectOnStart whether connection to LibreOffice process should be attempted on startup.
 * @param connectTimeout maximum time for a connection attempt.
 * @param connectRetryInterval interval between tries to reconnect in case a connection fails.
 * @param connectFailFast if {@code true}, stop trying to connect after a single failure.
 * @param maxTasksPerConnection the maximum number of tasks executed through a connection.
 * @param taskRetries number of times to retry a task when its worker has been lost.
 * @param applyDefaultLoadProperties {@code true} to instruct LibreOffice to apply the documents
 *     default Load properties on loading.
 * @param loadDocumentMode the document load mode to create a document.
 */
@ConfigurationProperties("jodconverter.attached")
public record JodConverterAttachedProperties(
    boolean enabled,
    @NonNull String hostName,
    int @Nullable [] portNumbers,
    @Nullable String[] pipeNames,
    @Nullable String[] websocketUrls,
    @Nullable String workingDir,
    int taskQueueCapacity,
    @DurationUnit(ChronoUnit.MILLIS) @NonNull Duration taskQueueTimeout,
    @DurationUnit(ChronoUnit.MILLIS) @NonNull Duration taskExecutionTimeout,
    boolean connectOnStart,
    @DurationUnit(ChronoUnit.MILLIS) @NonNull Duration connectTimeout,
    @DurationUnit(ChronoUnit.MILLIS) @NonNull Duration connectRetryInterval,
    boolean connectFailFast,
    int maxTasksPerConnection,
    int taskRetries,
    boolean applyDefaultLoadProperties,
    @NonNull LoadDocumentMode loadDocumentMode) implements
    JodConverterPoolProperties {}
