package com.galrotor.migration.utils;

/**
 * The interface IMasterMapData provides a placeholder for the Master Map file.
 *
 */
public interface IMasterMapData {}

// eof IMasterMapData.java
