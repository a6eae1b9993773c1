package org.jodconverter.boot.autoconfigure;

import org.springframework.boot.autoconfigure.AutoConfiguration;

/** Auto-configuration for offices launched locally; the metrics are ordered after it. */
@AutoConfiguration
public class JodConverterLocalAutoConfiguration {}
