package org.jodconverter.boot.autoconfigure;

import org.springframework.boot.autoconfigure.AutoConfiguration;

/** Auto-configuration for remote office servers; the metrics are ordered after it. */
@AutoConfiguration
public class JodConverterRemoteAutoConfiguration {}
