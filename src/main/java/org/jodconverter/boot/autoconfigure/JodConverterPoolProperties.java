package org.jodconverter.boot.autoconfigure;

/** Marks the configuration properties of an office manager pool. */
public interface JodConverterPoolProperties {}
