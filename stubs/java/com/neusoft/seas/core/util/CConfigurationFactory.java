/*
 * Stand-in for the SEAS configuration loader (com.neusoft.seas.core.util.CConfigurationFactory),
 * written from its callers in this project: SeasLocal. Not the SEAS product code.
 */
package com.neusoft.seas.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads a configuration path from the classpath resource "path.properties"; a missing one is empty.
 */
public class CConfigurationFactory {

  public static CConfiguration load(String path) throws IOException {
    Properties props = new Properties();
    InputStream in = CConfigurationFactory.class.getResourceAsStream(path + ".properties");
    if (in != null) {
      try {
        props.load(in);
      } finally {
        in.close();
      }
    }
    return new CConfiguration(props);
  }
}
