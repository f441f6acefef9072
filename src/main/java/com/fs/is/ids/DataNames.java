package com.fs.is.ids;

/* Holds DataServices constants */
public class DataNames {
  /* Filename of the ids configuration file */
  public final static String IDS_CONFIG = "ids.xml";

  /* Default column to use if it is blank */
  public final static String GENERIC_COLUMN = "GENERIC";
}
