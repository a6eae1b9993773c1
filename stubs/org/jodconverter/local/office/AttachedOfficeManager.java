// Stand-in for the office library: only the members this module calls. It attaches to running
// offices by opening a connection to each address, and runs no conversion tasks: queue size,
// retries, tasks and restarts stay 0, and the task settings are accepted and not used.
package org.jodconverter.local.office;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.SocketChannel;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.jodconverter.core.office.AbstractOfficeWorkerPool;
import org.jodconverter.core.office.OfficeWorkerState;
import org.jodconverter.core.office.OfficeWorkerStatus;
import org.jodconverter.local.task.LoadDocumentMode;

/** A pool of workers, each attached to an office that already runs. */
public final class AttachedOfficeManager extends AbstractOfficeWorkerPool {

  private final List<Worker> workers = new ArrayList<>();
  private final Builder settings;

  private AttachedOfficeManager(final Builder settings) {
    this.settings = settings;
    for (final int port : settings.portNumbers) {
      workers.add(new Worker(new InetSocketAddress(settings.hostName, port)));
    }
    // A pipe is a Unix domain socket of that name in the temporary directory.
    final String tmp = System.getProperty("java.io.tmpdir");
    for (final String pipe : settings.pipeNames) {
      workers.add(new Worker(UnixDomainSocketAddress.of(Path.of(tmp, pipe))));
    }
    for (final String url : settings.websocketUrls) {
      final URI uri = URI.create(url);
      final int port = uri.getPort() < 0 ? "wss".equals(uri.getScheme()) ? 443 : 80 : uri.getPort();
      workers.add(new Worker(new InetSocketAddress(uri.getHost(), port)));
    }
  }

  /** @return a new builder of a pool. */
  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void start() {
    if (settings.connectOnStart) {
      workers.forEach(Worker::attach);
    }
  }

  @Override
  public void stop() {
    for (final Worker worker : workers) {
      try {
        if (worker.connection != null) {
          worker.connection.close();
        }
      } catch (IOException e) {
        // The office went away already.
      }
      worker.state = OfficeWorkerState.STOPPED;
    }
  }

  @Override
  public Status getStatus() {
    return new Status(0, 0, workers.stream()
        .map(worker -> new OfficeWorkerStatus(worker.state, 0, 0, worker.startFailures))
        .toList());
  }

  private final class Worker {
    private final SocketAddress address;
    private volatile OfficeWorkerState state = OfficeWorkerState.NEW;
    private volatile int startFailures;
    private @Nullable Closeable connection;

    private Worker(final SocketAddress address) {
      this.address = address;
    }

    private void attach() {
      final long deadline = System.currentTimeMillis() + settings.connectTimeout.toMillis();
      while (true) {
        try {
          connection = open((int) Math.max(1, deadline - System.currentTimeMillis()));
          startFailures = 0;
          state = OfficeWorkerState.READY;
          return;
        } catch (IOException e) {
          startFailures++;
        }
        final Duration interval = settings.connectRetryInterval;
        if (settings.connectFailFast
            || System.currentTimeMillis() + interval.toMillis() >= deadline) {
          state = OfficeWorkerState.FAILED;
          return;
        }
        LockSupport.parkNanos(interval.toNanos());
      }
    }

    private Closeable open(final int timeout) throws IOException {
      if (address instanceof UnixDomainSocketAddress) {
        return SocketChannel.open(address);
      }
      // A failed connect closes the socket.
      final Socket socket = new Socket();
      socket.connect(address, timeout);
      return socket;
    }
  }

  /** Collects the settings of a pool; a null setting keeps its default. */
  public static final class Builder {
    private String hostName = "localhost";
    private int[] portNumbers = {};
    private String[] pipeNames = {};
    private String[] websocketUrls = {};
    private boolean connectOnStart;
    private boolean connectFailFast;
    private Duration connectTimeout = Duration.ofSeconds(5);
    private Duration connectRetryInterval = Duration.ofMillis(250);

    public Builder hostName(final @Nullable String value) {
      hostName = value == null ? hostName : value;
      return this;
    }

    public Builder portNumbers(final int @Nullable [] value) {
      portNumbers = value == null ? portNumbers : value;
      return this;
    }

    public Builder pipeNames(final @Nullable String[] value) {
      pipeNames = value == null ? pipeNames : value;
      return this;
    }

    public Builder websocketUrls(final @Nullable String[] value) {
      websocketUrls = value == null ? websocketUrls : value;
      return this;
    }

    public Builder connectOnStart(final boolean value) {
      connectOnStart = value;
      return this;
    }

    public Builder connectTimeout(final @Nullable Duration value) {
      connectTimeout = value == null ? connectTimeout : value;
      return this;
    }

    public Builder connectRetryInterval(final @Nullable Duration value) {
      connectRetryInterval = value == null ? connectRetryInterval : value;
      return this;
    }

    public Builder connectFailFast(final boolean value) {
      connectFailFast = value;
      return this;
    }

    public Builder workingDir(final @Nullable String value) {
      return this;
    }

    public Builder taskQueueCapacity(final int value) {
      return this;
    }

    public Builder taskQueueTimeout(final @Nullable Duration value) {
      return this;
    }

    public Builder taskExecutionTimeout(final @Nullable Duration value) {
      return this;
    }

    public Builder maxTasksPerConnection(final int value) {
      return this;
    }

    public Builder taskRetries(final int value) {
      return this;
    }

    public Builder applyDefaultLoadProperties(final boolean value) {
      return this;
    }

    public Builder loadDocumentMode(final @Nullable LoadDocumentMode value) {
      return this;
    }

    public AttachedOfficeManager build() {
      return new AttachedOfficeManager(this);
    }
  }
}
